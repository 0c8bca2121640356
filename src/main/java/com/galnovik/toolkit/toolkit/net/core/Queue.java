/*
 * Declares the standard queue operations on top of Collection: adding, inspecting and removing the
 * head.
 */
package com.galnovik.toolkit.toolkit.net.core;

import java.util.Collection;

public interface Queue<E> extends Collection<E> {

	public boolean add(E e);

	public E element();

	public boolean offer(E e);

	public E peek();

	public E poll();

	public E remove();
}
