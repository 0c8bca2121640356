/*
 * Renders a chat conversation as a list of rows, drawing each message entity as a left (received)
 * or right (sent) row whose visible layer depends on the message category: image, emoticon, voice
 * or plain text. getView reuses or inflates a row and its ViewHolder, picks the avatars from the
 * hosting ChatActivity, and passes everything to bindViewData, which sets visibility, loads images
 * and attaches click and long-click handlers. Long clicks open a QuickAction menu that leads to
 * favoriting, copying to the clipboard, or deleting through ChatProvider. Favoriting is a network
 * request whose callback then inserts into or deletes from FavoritesProvider. The rows share
 * adapter state: one MediaPlayer and animation for voice playback, a growing list of image paths
 * for the photo viewer, and temppos, which ties a favorite request to its response.
 */
package com.galnovik.physician.assistants.adapter;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvino.config.PreVals;
import com.galnovik.allnetmodle.ModifyFavoriteModle;
import com.galnovik.allnetrequst.ModifyFavoriteRequest;
import com.galnovik.physician.assistants.R;
import com.galnovik.physician.assistants.activity.ChatActivity;
import com.galnovik.physician.assistants.activity.ChatMsgEntity;
import com.galnovik.physician.assistants.db.ChatProvider;
import com.galnovik.physician.assistants.db.FavoritesProvider;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;
import com.selrelio.imageshow.PhotoActivity;
import com.selrelio.ui.quickaction.ActionItem;
import com.selrelio.ui.quickaction.QuickAction;
import com.selrelio.ui.xlistview.MsgListView;
import com.selrelio.util.AshImgLoader;
import com.selrelio.util.FileUtils;
import com.selrelio.util.L;
import com.selrelio.util.TimeUtil;
import com.selrelio.util.XMPPUtil;
import com.selrelio.util.demap;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：聊天文字信息
 * 
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Backing list, held by reference; the positions captured by row listeners index into it at
	 * the moment the listener runs.
	 */
	private List<ChatMsgEntity> mDataArrays;
	private LayoutInflater mInflater;
	private static final int DELAY_NEWMSG = 2000;
	ClipboardManager clipboard;
	private ChatActivity mContext;
	private MsgListView mMsgListView;
	/**
	 * True from a successful start until the player is released, whether by completion, failure or
	 * a second click; the voice click handler switches on it.
	 */
	private boolean playState;
	/**
	 * One player shared by every row, so at most one voice message plays at a time.
	 */
	private MediaPlayer media;
	/**
	 * Icon of the voice row most recently animated, kept so stop_ani can reset it even when the
	 * click comes from another row.
	 */
	private ImageView nowvoiceimg;
	private AnimationDrawable animationDrawable;
	/**
	 * Image paths in the order their rows were first bound with a finished or local image, with
	 * duplicates skipped; the order follows scrolling, not message order.
	 */
	private List<String> pathesList = new ArrayList<String>();
	/**
	 * Position of the message whose favorite request is in flight, read by ajaxCallBack; starting
	 * a second request before the first answers overwrites it.
	 */
	private int temppos;

	/**
	 * The listview is kept, and the clipboard service is fetched once here for the copy action.
	 */
	public ChatAdapter(ChatActivity context, List<ChatMsgEntity> coll,
			MsgListView listview) {
		mDataArrays = coll;
		mContext = context;
		mInflater = LayoutInflater.from(context); // 初始化LayOutInflater类
		mMsgListView = listview;
		clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public int getCount() {
		return mDataArrays.size();
	}

	public Object getItem(int position) {
		return mDataArrays.get(position);
	}

	/**
	 * The row id is just the index, so it changes when messages are inserted or removed above a
	 * row.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the view lookups done by buildHolder; both layouts fill the same fields.
	 */
	private static class ViewHolder {
		public TextView time;
		public ImageView avatar;
		public TextView content;
		public ImageView Emoimg;
		public TextView fromnick;
		public ImageView getimg;
		public RelativeLayout Emolayer;
		public RelativeLayout Rlayer;
		public RelativeLayout Violayer;
		public ProgressBar probarimage;
		public ProgressBar probarsend;
		public ProgressBar probarload;
		public ProgressBar probarvioce;
		public TextView viocelength;
		public ImageView getvioce;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = mDataArrays.get(position);
		final long dateMilliseconds = entity.getDate();
		entity.getID();
		final String PacketID = entity.getPacketID();
		final int category = entity.getCategory();

		String date = TimeUtil.getChatTime(dateMilliseconds);
		final int voicelen = entity.getVoiceLen();
		// A ShowTime value of 1 shows the time header; any other value hides it.
		boolean showtime = (entity.getShowTime() == 1 ? true : false);
		final String message = entity.getText();
		final String fromnick = entity.getNick();

		final String fileurl = entity.getFileurl();
		final String filesta = entity.getFilesta();
		final String filepro = entity.getFilepro();

		final int come = entity.getCome();
		final int jtype = entity.getJtype();

		// come == 1 marks a message sent by the local user and selects the right-hand layout.
		final boolean from_me = (come == 1 ? true : false);

		final String dirJid = entity.getDirectJid();
		final String fromJid = entity.getFromJid();
		String tavatar;
		// Chat mode 1 takes the avatar from each message's sender; any other mode uses the single
		// peer avatar from the activity.
		int chatmdode = mContext.getChatMode();
		if (chatmdode != 1) {
			tavatar = mContext.getTavatar();
		} else {
			tavatar = entity.getFromavatar();
			L.e("聊天室，群聊取得头像地址 =" + tavatar);
		}
		if (fromnick.equals("医酷通知")) {
			tavatar = "drawable://" + R.drawable.recent_notice;
		}
		String uavatar = mContext.getUavatar();

		int delivery_status = entity.getRead();

		ViewHolder viewHolder = null;

		// 左右两种布局各用一个tag缓存ViewHolder
		if (convertView != null && convertView.getTag(R.id.myTag + come) != null) {
			viewHolder = (ViewHolder) convertView.getTag(R.id.myTag + come);

		} else {
			if (come == 1) {
				convertView = mInflater.inflate(
						R.layout.activity_chat_item_right, parent, false);
			} else {
				convertView = mInflater.inflate(
						R.layout.activity_chat_item_left, null);
			}
			viewHolder = buildHolder(convertView);
			convertView.setTag(R.id.myTag + come, viewHolder);
			// A second tag records which key the holder was stored under.
			convertView.setTag(R.string.app_name, R.id.myTag + come);

		}

		// The position is passed on so that the listeners created in bindViewData refer to this
		// row's index.
		bindViewData(viewHolder, date, tavatar, uavatar, voicelen, jtype,
				from_me, dirJid, fromJid, fromnick, PacketID, category,
				message, delivery_status, fileurl, filesta, filepro,
				dateMilliseconds, showtime, position);

		return convertView;
	}

	// 删除消息
	private void DeleteMsg(int position) {
		L.e("删除消息" + position);
		ChatMsgEntity entity = mDataArrays.get(position);
		mContext.GetApp().SetChatAct(2);
		mContext.GetApp().SetChatActID(position);
		mContext.getContentResolver().delete(
				ChatProvider.CONTENT_URI,
				"pid = ? AND now_token = ?",
				new String[] { entity.getPacketID(),
						mContext.getUid() });
	}
	
	// 请求收藏数据
		private void RequestFavData(int position) {
			// With no connection only a toast is shown and nothing is sent; temppos stays
			// unchanged.
			if (!mContext.GetApp().isConn()) {
				mContext.showCustomToast("网络异常，请稍候再试");
			} else {
				// Saved before sending so the asynchronous callback knows which row the response
				// is for.
				temppos = position;
				String useracc = PreVals.getString(mContext, "account", "");
				AjaxParams postParams = new AjaxParams();
				ChatMsgEntity entity = mDataArrays.get(position);
				postParams.put("dtype", "2");
				postParams.put("userid", useracc);
				postParams.put("fav_msg_text", entity.getText());
				postParams.put("fav_msg_from", entity.getCome() + "");
				postParams.put("fav_msg_time", entity.getDate() + "");
				postParams.put("fav_msg_pid", entity.getPacketID() + "");
				postParams.put("fav_msg_fileurl", entity.getFileurl());
				postParams.put("fav_msg_category", entity.getCategory() + "");
				postParams.put("fav_msg_jid", entity.getDirectJid());
				postParams.put("fav_msg_jnick", entity.getNick());
				postParams.put("fav_msg_text", entity.getText());
				postParams.put("fav_msg_id", entity.getID() + "");
				postParams.put("fav_msg_read", entity.getRead() + "");
				// The dialog stays up until ajaxCallBack hides it in either onSuccess or
				// onFailure.
				mContext.showAshDialog("加入收藏中..请稍候...");

				// The request is created with the shared callback; its result arrives through
				// ajaxCallBack.
				new ModifyFavoriteRequest(ajaxCallBack, postParams);
			}
		}

		/**
		 * A single callback instance serves every favorite request, so it always acts on the
		 * current temppos.
		 */
		private AjaxCallBack<ModifyFavoriteModle> ajaxCallBack = new AjaxCallBack<ModifyFavoriteModle>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				mContext.hideAshDialog();
				mContext.showCustomToast("服务器异常 " + strMsg);
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(ModifyFavoriteModle t) {
				mContext.hideAshDialog();

				// A null model only shows a toast, and super.onSuccess is not called on that path.
				if (t == null) {
					mContext.showCustomToast("数据异常");
				} else {// 加载数据成功
					if (t.status == 1) {
						// The server's favme flag decides the local action, so the same menu item
						// works as a toggle: 1 stores a local copy, any other value removes it.
						if (t.favme == 1) {
							addFavorites(temppos);
						} else {
							DeleteFavorites(temppos);
						}

						// Refreshes the rows after the local favorites table has changed.
						ChatAdapter.this.notifyDataSetChanged();
						mContext.showCustomToast(t.info);
					} else {
						mContext.showCustomToast(t.info);
					}
					super.onSuccess(t);
				}
			}

		};
		

	// 添加收藏
	private void addFavorites(int position) {
		ChatMsgEntity entity = mDataArrays.get(position);
		L.e("添加收藏" + entity.getPacketID());
		ContentValues values = new ContentValues();
		values.put("fav_group", 2);
		values.put("jid", entity.getDirectJid());
		values.put("jnick", entity.getNick());
		values.put("date", entity.getDate());
		values.put("img_url", entity.getFileurl());
		values.put("category", entity.getCategory());
		values.put("message", entity.getText());
		values.put("from_me", entity.getCome());
		values.put("pid", entity.getPacketID());
		mContext.getContentResolver().insert(FavoritesProvider.CONTENT_URI,
				values);
	}

		// 删除收藏
		private void DeleteFavorites(int position) {
			L.e("删除收藏" + position);
			ChatMsgEntity entity = mDataArrays.get(position);
			mContext.getContentResolver().delete(FavoritesProvider.CONTENT_URI,
					"pid = ?",
					new String[] { entity.getPacketID() });
		}

	public void updateupload(int pos) {

		mMsgListView.getFirstVisiblePosition();

	}

	/**
	 * Each call resets every visibility it depends on, because recycled rows keep whatever state
	 * the previous message left.
	 */
	private void bindViewData(ViewHolder holder, final String date,
			final String tavatar, final String uavatar, final int voicelen,
			final int Jtype, final boolean from_me, final String directjid,
			final String fromjid, final String fromnick, final String PacketID,
			int category, final String message, int delivery_status,
			final String fileurl, final String filesta, final String filepro,
			long dateMilliseconds, boolean showtime, final int position) {

		if (showtime) {
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}

		// The string "none" and null both mean no avatar and fall back to the default drawable.
		if (!from_me) {
			if (tavatar != null && !tavatar.equals("none")) {
				AshImgLoader loader = new AshImgLoader(mContext);
				loader.loadBitmapByPath(2, tavatar, holder.avatar, null);
			} else {
				holder.avatar.setBackgroundResource(R.drawable.evi); // 无图片连接使用默认显示方式
			}
		} else {
			if (uavatar != null && !uavatar.equals("none")) {
				AshImgLoader loader = new AshImgLoader(mContext);
				loader.loadBitmapByPath(2, uavatar, holder.avatar, null);
			} else {
				holder.avatar.setBackgroundResource(R.drawable.evi); // 无图片连接使用默认显示方式
			}
		}

		// 不显示用户自己头像
		if (from_me) {
			if (!PreVals.getBoolean(mContext, "show_my_head", true)) {
				holder.avatar.setVisibility(View.GONE);
			}
		}

		L.d("--------------消息类型 = " + category + "--------");
		// 处理发送消息状态
		if (from_me
				&& PreVals.getBoolean(mContext, "show_msg_sta",
						false)) {
			if (delivery_status < 2) {
				holder.probarsend.setVisibility(View.VISIBLE);
			} else {
				holder.probarsend.setVisibility(View.GONE);
			}
			if (message.equals("[big_img]")) {
				holder.probarsend.setVisibility(View.GONE);
			}

			if (TimeUtil.protimeout(dateMilliseconds, 10)) {
				holder.probarsend.setVisibility(View.GONE);
			}

		} else {
			holder.probarsend.setVisibility(View.GONE);
		}

		L.d("消息正文: " + message);
		// 处理图片消息
		if (message.equals("[big_img]") && category == 5) {
			L.d("图片窗口加载: " + fileurl);
			holder.content.setVisibility(View.GONE);
			holder.Rlayer.setVisibility(View.VISIBLE);
			holder.Emolayer.setVisibility(View.GONE);
			holder.Violayer.setVisibility(View.GONE);
			L.d("文件状态: " + filesta);
			L.d("文件进度: " + filepro);
			// 处理上传状态进度显示

			if (from_me) {
				if (filesta.equals("sending")) {
					// While sending, filepro must be a numeric string, because Integer.valueOf
					// throws NumberFormatException otherwise.
					int proresult = Integer.valueOf(filepro);
					holder.probarimage.setVisibility(View.VISIBLE);
					holder.probarimage.setProgress(proresult);
				} else if (filesta.equals("error")) { // 显示图片上传失败，提示
					holder.probarimage.setVisibility(View.GONE);
					holder.getimg.setImageResource(R.drawable.fez);
				} else { // 隐藏进度
					holder.probarimage.setVisibility(View.GONE);
				}
			} else {
				holder.probarimage.setVisibility(View.GONE);
			}

			// 收到图片
			if (!from_me && filesta.equals("loading")) {
				holder.getimg.setVisibility(View.GONE);
				holder.probarload.setVisibility(View.VISIBLE);
				L.d("开启进度条" + fileurl);
				// 处理状态
			} else if (!from_me && filesta.equals("end")) {
				// Only finished and local images enter pathesList, so a received image that is
				// still loading can't be opened in the viewer yet.
				if (!pathesList.contains(fileurl)) { // 查找是否已经存在
					pathesList.add(fileurl);
				}
				L.d("载入网络图片" + fileurl);
				AshImgLoader loader = new AshImgLoader(mContext);
				loader.loadBitmapByPath(1, fileurl, holder.getimg,
						holder.probarload);
			} else if (filesta.equals("error")) { // 显示图片发送或接收失败，提示
				holder.probarimage.setVisibility(View.GONE);
				holder.getimg.setImageResource(R.drawable.fez);
			} else {
				holder.probarload.setVisibility(View.GONE);
				if (!pathesList.contains(fileurl)) { // 查找是否已经存在
					pathesList.add(fileurl);
				}
				L.d("载入本地图片" + fileurl);
				AshImgLoader loader = new AshImgLoader(mContext);
				loader.loadBitmapByPath(5, fileurl, holder.getimg,
						holder.probarload);
			}

		} else if (category == 3) { // 表情
			holder.content.setVisibility(View.GONE);
			holder.Rlayer.setVisibility(View.GONE);
			holder.Violayer.setVisibility(View.GONE);
			holder.Emolayer.setVisibility(View.VISIBLE);
			// Fully transparent, so only the emoticon image is visible.
			holder.Emolayer.setBackgroundColor(0x00000000);
			holder.probarload.setVisibility(View.GONE);
			L.i("载入大表情图片" + fileurl);
			String emourl = demap.GetEmoUrl(fileurl);

			AshImgLoader loader = new AshImgLoader(mContext);
			loader.loadBitmapByPath(3, emourl, holder.Emoimg, null);

		} else if (category == 4) { // 语音
			holder.content.setVisibility(View.GONE);
			holder.Rlayer.setVisibility(View.GONE);
			holder.Emolayer.setVisibility(View.GONE);
			holder.probarload.setVisibility(View.GONE);
			holder.Violayer.setVisibility(View.VISIBLE);
			L.i("载入语音" + fileurl);
			// A sent voice message that is still "loading" shows only a spinner; otherwise the
			// length is shown in seconds, e.g. 7 becomes "7S".
			if (from_me) {
				// 在发送状态，隐藏长度和语音图标，显示进度条
				if (filesta.equals("loading")) {
					holder.viocelength.setVisibility(View.GONE);
					holder.getvioce.setVisibility(View.GONE);
					holder.probarvioce.setVisibility(View.VISIBLE);
				} else {
					holder.viocelength.setVisibility(View.VISIBLE);
					holder.getvioce.setVisibility(View.VISIBLE);
					holder.probarvioce.setVisibility(View.GONE);
					holder.viocelength.setText(voicelen + "S");
				}

			} else {
				// 不在发送状态，进度条隐藏，长度显示
				holder.viocelength.setVisibility(View.VISIBLE);
				holder.getvioce.setVisibility(View.VISIBLE);
				holder.probarvioce.setVisibility(View.GONE);
				holder.viocelength.setText(voicelen + "S");
			}

		} else { // 消息显示插入

			L.d("图片层透明,消息层显示");
			holder.Rlayer.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.Emolayer.setVisibility(View.GONE);
			holder.Violayer.setVisibility(View.GONE);
		}

		// The text is set for every category; for non-text rows the content view is simply hidden.
		holder.fromnick.setText(fromnick);
		holder.content.setText(message);
		holder.time.setText(date);

		// Returning false leaves the long click unconsumed, so Android may still dispatch a
		// regular click afterwards.
		holder.content.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				showChatQuickActionBar(view, position, 1);
				return false;
			}
		});
		
		holder.Emoimg.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				showChatQuickActionBar(view, position, 3);
				return false;
			}
		});

		// Toggles playback: when idle it starts this row's file, when busy it stops whatever is
		// playing, even if that belongs to another row, so a second click is needed to start the
		// new one.
		holder.Violayer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				L.d("听语音: " + fileurl);
				if (playState == false) {
					media = new MediaPlayer();
					// A missing file releases the new player right away, and playState stays
					// false.
					if (!FileUtils.isFileExist(fileurl)) {
						media.release();
						mContext.showCustomToast("数据异常");
					} else {
						File mediafile = new File(fileurl);
						Uri.fromFile(mediafile);
						try {
							media.setDataSource(fileurl);

							// Resets the previously animated icon before the new row's animation
							// starts.
							stop_ani(from_me);
							play_ani(holder.getvioce, from_me);

							// prepare() runs synchronously on the UI thread before start().
							media.prepare();
							media.start();
							playState = true;
							// The listener is attached after start(); on completion it releases
							// the player and resets the icon only if no stop click got there
							// first.
							media.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
									if (playState) {
										playState = false;
										stop_ani(from_me);
									}
								}
							});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							media.release();
							playState = false;
							stop_ani(from_me);
						} catch (SecurityException e) {
							e.printStackTrace();
							media.release();
							playState = false;
							stop_ani(from_me);
						} catch (IllegalStateException e) {
							e.printStackTrace();
							media.release();
							playState = false;
							stop_ani(from_me);
						} catch (IOException e) {
							e.printStackTrace();
							media.release();
							playState = false;
							stop_ani(from_me);
						}
					}
				} else {
					if (media.isPlaying()) {
						media.stop();
						media.release();
						playState = false;
						stop_ani(from_me);
					} else {
						media.release();
						playState = false;
						stop_ani(from_me);
					}
				}
			}
		});

		// Opens the contact card with the subscription state of the directJid passed through
		// XMPPUtil.parseJidAndServer, while the card itself shows fromJid.
		holder.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				L.e("点击头像");
				int nowsub = mContext.getRosterSubscribe(XMPPUtil
						.parseJidAndServer(directjid));
				mContext.startVcardActivity(mContext,
						XMPPUtil.splitJidAndServer(fromjid), fromnick, "", "未知",
						tavatar, "", "0", "", "", "", nowsub);
			}
		});

		holder.Violayer.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				showChatQuickActionBar(view, position, 3);
				return false;
			}
		});

		holder.getimg.setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View view) {
				showChatQuickActionBar(view, position, 2);
				return false;
			}
		});

		holder.Emolayer.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View view) {
				showChatQuickActionBar(view, position, 3);
				return false;
			}
		});

		// Opens the viewer on the whole pathesList with this image's index; the index is -1 if the
		// path was never added. Request code 10 goes back to the activity.
		holder.getimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				L.d("查看文件: " + fileurl);
				int nowkey;
				nowkey = search_pathes(fileurl);
				Intent intent = new Intent(mContext, PhotoActivity.class);
				intent.putExtra("nowkey", nowkey);
				intent.putStringArrayListExtra("pathes",
						(ArrayList<String>) pathesList);
				mContext.startActivityForResult(intent, 10);
			}
		});
	}

	/**
	 * Linear search returning the first matching index, or -1 when the path is not listed.
	 */
	private int search_pathes(String fileurl) {
		int rekey = -1;
		for (int i = 0; i < pathesList.size(); i++) {
			String now_url = pathesList.get(i);
			if (now_url.equals(fileurl)) {
				rekey = i;
				break;
			}
		}

		return rekey;
	}

	/**
	 * Remembers the icon in nowvoiceimg, then swaps in the animation resource chosen by the flag;
	 * the cast requires that resource to be an AnimationDrawable.
	 */
	private void play_ani(ImageView voice, boolean form_me) {
		nowvoiceimg = voice;
		if (form_me) {
			voice.setImageResource(R.drawable.ash_voice_anime_left);
		} else {
			voice.setImageResource(R.drawable.ash_voice_anime_right);
		}
		animationDrawable = (AnimationDrawable) voice.getDrawable();
		animationDrawable.start();
	}

	/**
	 * Resets nowvoiceimg using the flag given by the caller, which is the clicked row's direction
	 * and not necessarily that of the row that was animated.
	 */
	private void stop_ani(boolean form_me) {
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		if (nowvoiceimg != null) {
			if (form_me) {
				nowvoiceimg.setImageResource(R.drawable.esm);
			} else {
				nowvoiceimg.setImageResource(R.drawable.esn);
			}
		}
	}

	/**
	 * 顯示底部选项condition=1,都显示,2=显示收藏和删除 3=只显示删除
	 */
	private void showChatQuickActionBar(View view, final int position,
			int condition) {
		// Action ids 0, 1 and 2 are matched in the click switch below as favorite, copy and
		// delete; the call sites pass condition 1 for text, 2 for images and 3 for emoticons and
		// voice.
		QuickAction quickAction = new QuickAction(mContext, 0);
		ActionItem favitem = new ActionItem(0, mContext.getString(R.string.favorite_add));
		ActionItem copyitem = new ActionItem(1,
				mContext.getString(R.string.scan_result_copy));
		ActionItem delitem = new ActionItem(2, mContext.getString(R.string.delete));

		switch (condition) {
		case 1:
			quickAction.addActionItem(favitem);
			quickAction.addActionItem(copyitem);
			quickAction.addActionItem(delitem);
			break;
		case 2:
			quickAction.addActionItem(favitem);
			quickAction.addActionItem(delitem);
			break;
		case 3:
			quickAction.addActionItem(delitem);
			break;
		default:
			break;
		}

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// While offline every action is blocked, including copy and local delete.
						if (!mContext.isConnected()) {// 不处于连接状态
							com.selrelio.util.T.showShort(mContext,
									com.galnovik.physician.assistants.R.string.conversation_net_error_label);
						}else{
						// The position was captured when the row was bound, so it refers to
						// whatever message sits at that index by now.
						ChatMsgEntity chatentity = mDataArrays.get(position);
						switch (actionId) {
						case 0:
							RequestFavData(position);
							break;
						case 1:// copy
							clipboard.setText(chatentity.getText());
							com.selrelio.util.T.showShort(mContext, mContext
									.getString(R.string.copy_to_clicpboard_succ));
							break;

						case 2:
							DeleteMsg(position);

							break;
						default:
							break;
						}
					}
					}
				});
		quickAction.show(view);
		// The animation style is set after show().
		quickAction.setAnimStyle(3);
	}

	/**
	 * Both row layouts must contain all these ids, because bindViewData uses every field without a
	 * null check.
	 */
	private ViewHolder buildHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.probarimage = (ProgressBar) convertView
				.findViewById(R.id.progressBar_image);

		holder.content = (TextView) convertView.findViewById(R.id.textView2);
		holder.time = (TextView) convertView.findViewById(R.id.datetime);
		holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
		holder.getimg = (ImageView) convertView.findViewById(R.id.chat_get_img);
		holder.probarload = (ProgressBar) convertView
				.findViewById(R.id.Prodownload);
		holder.probarsend = (ProgressBar) convertView
				.findViewById(R.id.progressBarSend);

		holder.Rlayer = (RelativeLayout) convertView
				.findViewById(R.id.sendimgLayout);
		holder.Emolayer = (RelativeLayout) convertView
				.findViewById(R.id.sendemoLayout);
		holder.Emoimg = (ImageView) convertView.findViewById(R.id.chat_get_emo);

		holder.fromnick = (TextView) convertView.findViewById(R.id.from_nickname);

		holder.Violayer = (RelativeLayout) convertView
				.findViewById(R.id.sendvoiceLayout);
		holder.probarvioce = (ProgressBar) convertView
				.findViewById(R.id.ProBarVoice);
		holder.getvioce = (ImageView) convertView.findViewById(R.id.Msexview);
		holder.viocelength = (TextView) convertView.findViewById(R.id.textVioce);
		return holder;
	}



}
