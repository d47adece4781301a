/*
 * Shows a topic's comments as a scrolling list. loadMore asks CommentApi for one page of comments
 * using the key stored by reload, wraps each comment in a MyUMComment inside a NewsInfo row, and
 * hands the rows to onLoadDone. UMItemListAdapter then binds each row into a recycled layout
 * cached in a Hold, and the row type decides whether the ad-style block or the comment block is
 * shown. The AbsPersonMgr passed to reload is shared with the adapter: when it is set, JSON
 * comments and reply groups render through UMItemGroupView with its items, and otherwise they
 * render as HTML text.
 */
package com.velvono.common.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.velvono.abs.AbsAdapter;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.base.activity.LoginActivity;
import com.velvono.common.R;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.MyUMComment;
import com.velvono.common.wallpapers.PictureFragmentActivity;
import com.sohu.changyan.CommentApi;
import com.sohu.changyan.LoginApi;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;

import java.util.Vector;

import org.json.JSONObject;

public class UMItemListView extends NewsGridView {

	private TextView mCreateBtn;
	/**
	 * Topic key that loadMore passes to CommentApi; reload sets it.
	 */
	private String mUMKey;
	/**
	 * Items handed to each UMItemGroupView. When null, every comment renders as plain HTML text
	 * and the reply item group stays hidden.
	 */
	private AbsPersonMgr mItems;

	public UMItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UMItemListView(Context context) {
		super(context);
	}

	/**
	 * Both fields are set before reload(np), so any load or bind that follows uses the new key and
	 * items.
	 */
	public void reload(String umkey, AbsPersonMgr items) {
		mUMKey = umkey;
		NewsParser np = new NewsParser(mUMKey, null, null, null);
		mItems = items;
		reload(np);
	}

	@Override
	protected void loadNews() {
	}

	@Override
	protected Vector<NewsInfo> load(int page) {
		return null;
	}

	@Override
	protected void loadMore() {
		// onLoadBegin is called before the request; a failed request shows its error and reaches
		// onLoadDone with no rows.
		onLoadBegin();
		CommentApi.getTopicComments(mActivity, mUMKey, //
				getPage(), new CyanRequestListener<TopicCommentsResp>() {

					@Override
					public void onRequestSucceeded(TopicCommentsResp topicCommentsResp) {
						// A null response or a null comment list gives an empty vector, not null;
						// only the failure path hands null to onLoadDone. Each comment becomes one
						// row in response order, so a page of 10 comments gives 10 rows.
						Vector<NewsInfo> infos = new Vector<NewsInfo>();

						if (topicCommentsResp != null && topicCommentsResp.comments != null) {
							for (Comment comment : topicCommentsResp.comments) {
								NewsInfo info = new NewsInfo();
								MyUMComment cmt = new MyUMComment(comment);
								// The topic ID comes from the response rather than the comment, so
								// every row of one page carries the same ID.
								cmt.mTopicID = topicCommentsResp.topic_id;
								info.setType(NewsInfo.TYPE_UMCOMMENT);
								info.mObject = cmt;
								info.mJsonObject = cmt.getJObj();
								// The name and icon come from the comment's passport, which must
								// be non-null here.
								info.mName = comment.passport.nickname;
								info.mIcon = comment.passport.img_url;
								infos.add(info);
							}
						}
						onLoadDone(infos);
					}

					@Override
					public void onRequestFailed(CyanException e) {
						Utils.ToastShow(getContext(), e.error_msg);
						onLoadDone(null);
					}
				});
	}

	public void initView(Activity act, int noNetWorkInLineResID) {
		initList(noNetWorkInLineResID, act, null);
		initAdapter(new UMItemListAdapter(mActivity));
	}

	/**
	 * Shared by the praise, time and reply views of every comment row. It is attached at bind time
	 * only when non-null, and each of those views carries the row's MyUMComment as its tag for the
	 * listener to read. Setting it after rows are bound affects only rows bound later.
	 */
	public View.OnClickListener onItemClickListener;

	/**
	 * Binds NewsInfo rows into item_strategy_list_item and reuses row views through their Hold
	 * tag.
	 */
	public class UMItemListAdapter extends AbsAdapter {

		public UMItemListAdapter(Context ctx) {
			super(ctx);
		}

		@Override
		public synchronized View getView(final int position, View convertView, ViewGroup parent) {
			Hold hold;

			// A new row is inflated and its child views are looked up once. The Hold stored as the
			// tag lets recycled views skip findViewById. The avatar listener is set only here
			// because it does not depend on the row.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.item_strategy_list_item, parent, false);
				hold = new Hold();

				hold.ADTitle = (TextView) convertView.findViewById(R.id.txt_title);
				hold.ADButton = (TextView) convertView.findViewById(R.id.txt_hint);
				hold.ADDes = (TextView) convertView.findViewById(R.id.txt_des);
				hold.ADImg = (ImageView) convertView.findViewById(R.id.img_preview);
				hold.ADContain = convertView.findViewById(R.id.contain_ad);
				hold.ADTime = (TextView) convertView.findViewById(R.id.txt_time);

				hold.CTContain = convertView.findViewById(R.id.contain_commnet);
				hold.CTName = (TextView) convertView.findViewById(R.id.txt_name);
				hold.CTTime = (TextView) convertView.findViewById(R.id.txt_comment_time);
				hold.CTAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
				hold.CTPaise = (TextView) convertView.findViewById(R.id.txt_praise);
				hold.CTComment = (TextView) convertView.findViewById(R.id.txt_comment);
				hold.CTContainReplay = convertView.findViewById(R.id.contain_replay);
				hold.ItemGroup = convertView.findViewById(R.id.item_group);
				hold.CTItemGroup = convertView.findViewById(R.id.item_group_in_replay);
				hold.CTReplay = (TextView) convertView.findViewById(R.id.txt_reply); // 用户名谁回复了谁

				hold.aQuery = new AQuery(convertView);

				convertView.setTag(hold);
				hold.CTAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						LoginActivity.viewActivity(getContext(), LoginActivity.class);
					}
				});

			} else {
				hold = (Hold) convertView.getTag();
			}
			final NewsInfo info = (NewsInfo) getItem(position);

			// Rows other than TYPE_UMCOMMENT fill the ad block. The same Utils.setGone call, with
			// true here and false in the comment branch, swaps which of the two containers shows.
			if (!info.isType(NewsInfo.TYPE_UMCOMMENT)) {
				Utils.setText(hold.ADButton, info.getShowBtnDes());
				Utils.setText(hold.ADDes, info.getShowDes());
				Utils.setText(hold.ADTitle, info.getShowName());
				Utils.setText(hold.ADTime, info.getShowTime());

				// Native rows report exposure with the bound view each time they are bound.
				if (info.isType(NewsInfo.TYPE_NATIVE)) {
					info.onNativeExposured(info.mObject, convertView);
				}

				Utils.setGone(hold.CTContain, hold.ADContain, true);
				loadPreview(hold.aQuery, info.mIcon);

			} else {
				Utils.setGone(hold.CTContain, hold.ADContain, false);

				MyUMComment mUMComment = (MyUMComment) info.mObject;

				// 修改图标
				boolean isMe = LoginApi.inst(getContext()).isMe(mUMComment.mUMComment.passport.isv_refer_id);
				// The settings button shows only on the user's own comment whose name still
				// contains "游客", and its click opens LoginActivity. Every other row hides it,
				// which matters because a recycled view keeps its last visibility.
				if (mUMComment.mName.contains("游客") && isMe) {
					hold.aQuery.id(R.id.btn_setting).visible();
					hold.aQuery.id(R.id.btn_setting).clicked(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							LoginActivity.viewActivity(getContext(), LoginActivity.class);
						}
					});
				} else {
					hold.aQuery.id(R.id.btn_setting).gone();
				}

				// For the user's own comment with saved login info, the login name and avatar
				// overwrite the MyUMComment fields. The change therefore persists on the row
				// object, and the name check above sees the new name on later binds.
				if (isMe && LoginApi.inst(getContext()).existLoginInfo()) {
					mUMComment.mName = LoginApi.inst(getContext()).mName;
					mUMComment.mIcon = LoginApi.inst(getContext()).mAvatarUrl;
				}

				loadIcon(hold.aQuery, mUMComment.mIcon);

				UMItemGroupView itemGroup = (UMItemGroupView) hold.ItemGroup;

				String formatName = StyleUtil.getColorFont(mUMComment.mName, false);
				String comment = mUMComment.getDisplayContent();

				// For mTime "10:30" and mReplayCount 2 this builds "10:30 .  " followed by the
				// bold, color-font "2 回复". The whole string is then wrapped by StyleUtil.small
				// before Html.fromHtml renders it.
				String time = mUMComment.mTime + " .  " + StyleUtil.bold(StyleUtil.getColorFont(mUMComment.mReplayCount + " 回复",
						false));
				time = StyleUtil.small(time);

				hold.CTName.setText(Html.fromHtml(formatName)); // 名字
				hold.CTTime.setText(Html.fromHtml(time)); // 时间,回复数
				hold.CTPaise.setText("" + mUMComment.mPraiseCount);
				// realDes decides visibility: the reply text view is hidden when getReplyList
				// returns nothing.
				String realDes = mUMComment.getReplyList();
				hold.CTReplay.setText(Html.fromHtml(mUMComment.getReplyList()));
				Utils.setGone(hold.CTReplay, !Utils.exist(realDes));

				// Tags are set on every bind, so a recycled view points at the current row's
				// comment when the shared listener reads it.
				hold.CTPaise.setTag(mUMComment);
				hold.CTTime.setTag(mUMComment);
				hold.CTReplay.setTag(mUMComment);

				if (onItemClickListener != null) {
					hold.CTPaise.setOnClickListener(onItemClickListener);
					hold.CTTime.setOnClickListener(onItemClickListener);
					hold.CTReplay.setOnClickListener(onItemClickListener);
				}

				// JSON comments render through itemGroup instead of the plain text view when there are
				// items to render them against.
				Utils.setGone(hold.CTComment, UMItemListView.this.mItems != null && mUMComment.isJson());

				// 处理替换内容
				Utils.setGone(hold.CTContainReplay, mUMComment.mUMComment.comments.size() == 0);
				// The reply item group renders through its own UMItemGroupView only when both
				// items and a JSON group are present. Otherwise it is hidden, so a recycled view
				// shows nothing stale.
				JSONObject replyItemGroup = mUMComment.getReplyItemGroup();
				if (UMItemListView.this.mItems != null && replyItemGroup != null) {
					UMItemGroupView itemGroupReplay = ((UMItemGroupView) hold.CTItemGroup);
					itemGroupReplay.initView(mActivity, replyItemGroup, UMItemListView.this.mItems.getAll());
					Utils.setGone(hold.CTItemGroup, false);
				} else {
					Utils.setGone(hold.CTItemGroup, true);
				}

				// 附图
				loadAttachImg(hold.aQuery, R.id.attach_img_in_replay, mUMComment.getReplyAttachImage());

				// 附图
				loadAttachImg(hold.aQuery, R.id.attach_img, mUMComment.getAttachImage());

				// 处理内容
				if (UMItemListView.this.mItems != null && mUMComment.isJson()) { // json形式
					// Same condition as the CTComment visibility above, so exactly one of
					// itemGroup and CTComment shows for a comment row.
					itemGroup.initView(mActivity, mUMComment.getJObj(), UMItemListView.this.mItems.getAll());
					Utils.setGone(itemGroup, false);
				} else { // 文字形式
					Utils.setGone(itemGroup, true);
					hold.CTComment.setText(Html.fromHtml(comment));
				}
			}
			return convertView;
		}

		/**
		 * Loads the image only when url exists and hides the view otherwise. The click listener is
		 * replaced on every call, so a recycled view opens the current row's url in
		 * PictureFragmentActivity.
		 */
		private void loadAttachImg(AQuery aq, int resId, final String url) {
			boolean exist = Utils.exist(url);
			if (exist) {
				loadIMG(aq, resId, url);
			}
			Utils.setGone(aq.id(resId).getView(), !exist);
			aq.id(resId).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					PictureFragmentActivity.viewActivity(getContext(), url);
				}
			});
		}
	}

	/**
	 * View holder kept as the row view's tag. The AD fields belong to the non-comment block, the
	 * CT fields and item groups belong to the comment block, and aQuery wraps the row view for id
	 * lookups and image loading.
	 */
	public class Hold {

		public TextView ADTitle;
		public TextView ADButton;
		public TextView ADDes;
		public ImageView ADImg;
		public View ADContain;
		public TextView ADTime;

		public View CTContain;
		public TextView CTName;
		public TextView CTTime;
		public ImageView CTAvatar;
		public TextView CTPaise;
		public TextView CTComment;
		public TextView CTReplay;
		public View ItemGroup;
		public AQuery aQuery;
		public View CTContainReplay;
		public View CTItemGroup;
	}

	@Override
	public void onClickItemSpeicial(NewsInfo info) {
	}
}
