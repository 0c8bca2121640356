/*
 * Declares a single accessor through which callers obtain the Smack XMPP connection.
 */
package com.galnovik.physician.assistants.smack;

import org.jivesoftware.smack.XMPPConnection;

public interface ConnectionProvider {
	public XMPPConnection getConnection();
}
