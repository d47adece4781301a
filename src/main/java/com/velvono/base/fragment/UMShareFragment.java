/*
 * Shows a comment list whose key comes from mMgr for the current mPerson, and lets the user praise
 * or reply to comments, open a publish screen, or pick an image from the album. Callers set mMgr,
 * btnText and either mOnPostListener or mOnClickPostBtn before onActivityCreated runs initWidgets,
 * because initWidgets reads them once to set up the post button and load the list. Posting and
 * replying report success by sending a message to mHandler, which reloads the list on its looper.
 */
package com.velvono.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.base.activity.LoginActivity;
import com.velvono.common.R;
import com.velvono.common.ui.UMItemListView;
import com.velvono.common.umeng.UMengSnsUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.GridSelectActivity;
import com.velvono.common.wallpapers.ItemPublishActivity;
import com.velvono.common.wallpapers.MyUMComment;
import com.sohu.changyan.CommentApi;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.io.File;

public class UMShareFragment extends Fragment {
	public Runnable mOnClickPostBtn;// 发表按钮点击监听
	public TextView mPostBtn;
	public TextView mActiveBtn;// 活跃用户

	public AbsPersonMgr mMgr;// 人员管理类
	public AbsPerson mPerson;// 人员信息[可以为null]
	public String[] mSelectTitles;// 发表的选择标题
	public int[] mSelectCounts;// 个数
	protected Handler mHandler;
	public String btnText;// 发表按钮的文本
	protected View.OnClickListener mOnPostListener;// 发表按钮监听
	protected final int REQUEST_PICK_PERSON_FOR_SKILL = 10;
	protected final int REQUEST_PICK_PERSON_FOR_ITEM = 11;
	protected final int REQUEST_PICK_PERSON_FOR_RUNE = 12;
	private UMItemListView mListView;
	protected AbsPersonMgr mSelectMgr;
	protected Activity mActivity;
	public ImageView mAttachImgBtn;// 上传的图片
	public File mAttachImgFile;// 上传文件

	public UMShareFragment() {
		super();
		// Any message, whatever its what value, reloads the list; the handler is bound to the
		// looper of the thread that constructs the fragment.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				mListView.reload(getUMKey(), mMgr);
				return true;
			}
		});
	}

	public void init(Activity act, AbsPersonMgr mgr, String[] selectTitles,
			int[] selectCounts) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.base_share_um_fragment,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, not in the constructor, because getView() only returns the
		// inflated layout after onCreateView.
		initWidgets();
	}

	/**
	 * Has effect only if called before initWidgets, which installs mOnPostListener on the button
	 * once.
	 */
	public void setOnPostListener(OnClickListener oc) {
		this.mOnPostListener = oc;
	}

	public void initWidgets() {
		mListView = (UMItemListView) getView().findViewById(
				R.id.publish_list_view);

		// Each item view is tagged with its MyUMComment, so untagged views are ignored; the praise
		// view praises, while the reply view and the time view both open a reply box.
		mListView.onItemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					MyUMComment comment = (MyUMComment) v.getTag();
					if (v.getId() == R.id.txt_praise) {
						onClickPraise(comment);
					}
					if (v.getId() == R.id.txt_reply
							|| v.getId() == R.id.txt_comment_time) {
						onClickReplay(comment);
					}
				}
			}
		};

		mListView.initView(getActivity(), R.id.view_loading);

		mPostBtn = (TextView) getView().findViewById(R.id.umeng_comm_new_post_btn);

		getView().findViewById(R.id.btn_setting).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						LoginActivity
								.viewActivity(getActivity(), LoginActivity.class);
					}
				});
		mAttachImgBtn = (ImageView) getView().findViewById(R.id.btn_attach_img);
		mAttachImgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 3311 is the one onActivityResult checks for the chosen picture.
				BitmapToolkit.selectPictureFromAlbum(UMShareFragment.this, 3311);
			}
		});
		// The post button is visible only when btnText passes Utils.exist; otherwise it is hidden
		// and keeps its default text.
		if (Utils.exist(btnText)) {
			Utils.setGone(mPostBtn, false);
			mPostBtn.setText(btnText);
		} else {
			Utils.setGone(mPostBtn, true);
		}

		// The default listener checks mOnClickPostBtn at click time, so that runnable may still be
		// set after initWidgets; without it the publish screen opens.
		if (mOnPostListener == null) {
			mOnPostListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickPostBtn != null) {
						mOnClickPostBtn.run();
					} else {
						viewPublishActivity();
					}
				}
			};
		}
		mPostBtn.setOnClickListener(mOnPostListener);

		// First load of the list, now that mListView exists.
		initUMStrategy();
		mActiveBtn = (TextView) getView().findViewById(R.id.acitve_user);
		mActiveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void onClickPraise(final MyUMComment comment) {
		// On success the server's praise count is written into the comment and the adapter redraws
		// in place, without reloading the list.
		CommentApi.postPraise(getActivity(), comment.mTopicID, comment.mID,
				true, new CyanRequestListener<CommentActionResp>() {
					@Override
					public void onRequestSucceeded(CommentActionResp data) {
						comment.mPraiseCount = data.count;
						mListView.getAdapter().notifyDataSetChanged();
					}

					@Override
					public void onRequestFailed(CyanException e) {

					}
				});
	}

	public void onClickReplay(MyUMComment comment) {
		showReplay(comment.mTopicID, comment.mID);
	}

	public void initUMStrategy() {
		// The null check makes calls made before initWidgets do nothing.
		if (mListView != null) {
			mListView.reload(getUMKey(), mMgr);
		}
	}

	// 显示发贴界面
	public void viewPublishActivity() {
		// mHandler is passed on so the publish screen can make this list reload after a post.
		ItemPublishActivity.view(getActivity(), getUMKey(),
				getGlobeInfo(mPerson), mSelectCounts, mSelectTitles, mMgr,
				mHandler);
	}

	// 显示发贴界面
	public void viewPublishActivity(AbsPerson p) {
		// The person is stored, so later getUMKey calls and default post clicks keep using it.
		mPerson = p;
		ItemPublishActivity.view(getActivity(), getUMKey(),
				getGlobeInfo(mPerson), mSelectCounts, mSelectTitles, mMgr,
				mHandler);
	}

	public String getUMKey() {
		// mPerson may be null; mMgr must already be set, or this throws.
		return mMgr.getUMKey(mPerson);
	}

	public ItemPublishActivity.GlobeUMInfo getGlobeInfo(AbsPerson person) {
		return mMgr.getGlobeInfo(mPerson);
	}

	// 显示发言输入框
	public void showPostComment() {
		// Empty input is skipped; a successful post sends message 0, which reloads the list
		// through mHandler.
		GridSelectActivity.showInput(getActivity(),
				new GridSelectActivity.onDoneListener() {

					@Override
					public void onDone(String value, int position) {
						if (Utils.exist(value)) {
							UMengSnsUtil.instance().postComment(getUMKey(),
									value, new CallBack() {
										@Override
										public void success() {
											mHandler.sendEmptyMessage(0);
										}

										@Override
										public void error(CyanException e) {

										}
									});
						}
					}
				}, "发言", "", "");
	}

	// 显示回复信息框
	public void showReplay(final long topicID, final long replayid) {
		GridSelectActivity.showInput(getActivity(),
				new GridSelectActivity.onDoneListener() {

					@Override
					public void onDone(String value, int position) {
						if (Utils.exist(value)) {
							// replayid is sent as the id of the comment being answered, within
							// topic topicID.
							CommentApi.postCYComment(getActivity(), topicID,
									replayid, value, "", new CallBack() {
										@Override
										public void success() {
											mHandler.sendEmptyMessage(0);
										}

										@Override
										public void error(CyanException e) {

										}
									});
						}
					}
				}, "回复", "", "");
	}

	public void showAttachImgBtn() {
		Utils.setGone(mAttachImgBtn, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this fragment's album request with RESULT_OK is handled; the returned content URI
		// is turned into a file path.
		if (requestCode == 3311 && resultCode == Activity.RESULT_OK) {
			String path = BitmapToolkit.getRealPathFromURI(getActivity(),
					data.getData());
			if (Utils.exist(path)) {
				mAttachImgFile = new File(path);
				// The selected icon marks that an image is attached; resetAttachImgFile clears the
				// file and restores the normal icon.
				mAttachImgBtn.setBackgroundResource(R.drawable.icon_picture_selected);
			} else {
				Utils.ToastShow(getActivity(), "图片上传错误");
			}
		}
	}

	public void resetAttachImgFile() {
		mAttachImgFile = null;
		mAttachImgBtn.setBackgroundResource(R.drawable.icon_picture);
	}

	public void showLoading(boolean show) {
		mListView.showLoading(show);
	}
}
