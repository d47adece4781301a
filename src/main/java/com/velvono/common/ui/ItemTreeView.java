/*
 * Draws a selected item and its descendants as rows of tiles, plus a panel describing the selected
 * item and a grid of its parents. init(AbsItemInfo, AbsPersonMgr) clears the old tree and builds
 * mItemsInTree one row at a time through addNextItems, stopping at the first row with no named
 * item. It then inflates one horizontal LinearLayout per row and one tile per PositionItem.
 * Clicking a tile or a parent in the grid calls init again with that item, so the view re-roots
 * itself. mMgr is assigned by init and shared by every PositionItem for loading details.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonMgr;
import com.velvono.abs.data.AbsItemInfo;
import com.velvono.abs.data.AbsPersonAdapter;
import com.velvono.abs.data.PropMgr;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

import java.util.Vector;

/**
 * 树结构
 */
public class ItemTreeView extends LinearLayout {

	private LinearLayout mLinearLayout; // 树的背景
	/**
	 * Rows of the tree: row 0 holds only the root item, and each later row holds, in order, the
	 * children of every entry of the row above, with a blank entry under each childless one.
	 */
	Vector<Vector<PositionItem>> mItemsInTree; // 级别列表
	/**
	 * Replaced on each init call; PositionItem and showSelectItem use it to load item details and
	 * price content.
	 */
	AbsPersonMgr mMgr;
	public onItemSelectedListener mOnItemSelectedLister;
	private AbsPersonAdapter mParentsAdapater;
	private View mView;

	AQuery mAQuery;
	private int mImageWidth;

	public ItemTreeView(Context context) {
		super(context);
		init();
	}

	public ItemTreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors call this; the null check on mLinearLayout means item_tree_view is
	 * inflated and added only once.
	 */
	private void init() {
		if (mLinearLayout == null) {
			mView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_tree_view, null);
			addView(mView);
			mView.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mAQuery = new AQuery(mView);
			mLinearLayout = (LinearLayout) mView
					.findViewById(R.id.contain_tree);

			final GridView gridParents = (GridView) mView
					.findViewById(R.id.contain_parent);
			mParentsAdapater = new AbsPersonAdapter(getContext());
			gridParents.setAdapter(mParentsAdapater);
			mParentsAdapater.setLayoutID(R.layout.person_item_small_avatar);
			gridParents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picking a parent re-roots the whole tree at that parent, keeping the current
					// manager.
					init((AbsItemInfo) mParentsAdapater.getItem(position), mMgr);
				}
			});

			// Icon side is one seventh of the display width, e.g. 1080 px wide gives 154 px;
			// showContent applies it to every tile.
			mImageWidth = Utils.getDisplayRect(getContext()).right / 7; // 7个宽度
		}

	}

	/**
	 * 内部类，保存item的位置信息
	 */
	public class PositionItem {

		public final static String POS_LEFT = "left";
		public final static String POS_RIGHT = "right";
		public final static String POS_MIDDLE = "middle";
		public final static String POS_SINGLE = "single";

		/**
		 * Set by computePos; an empty value, as on the root and on blank entries, means no side
		 * arrows and a parent-dependent top area.
		 */
		public String mPos = "";
		AbsItemInfo mItem;
		public View mView;

		public PositionItem(AbsItemInfo item) {
			super();
			mItem = item;
		}

		/**
		 * Builds a blank entry whose item name this constructor does not set, so addNextItems does
		 * not count it, while its tile still takes a share of the row width.
		 */
		public PositionItem() {
			super();
			mItem = new AbsItemInfo() {

				@Override
				public String getSDCardDir() {
					return null;
				}
			};
		}

		/**
		 * Loads details first so vecChildren is filled, then returns the i-th child or null when i
		 * is past its end; callers take the count from getChildCount, which reads mChildren, and
		 * addNextItems skips the nulls.
		 */
		public AbsItemInfo getChild(int i) {
			mItem.loadDetail(mMgr);
			return i < mItem.vecChildren.size() ? mItem.vecChildren.get(i)
					: null;
		}

		/**
		 * 辅助函数
		 * 
		 * @param layout
		 */
		public void onCreateView(ViewGroup layout) {
			mView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_tree_item, null);
			mView.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					init(mItem, mMgr);
				}
			});
			layout.addView(mView);
			showContent(); // 内部已更新Pos View
			this.udpateItemPosView();
		}

		/**
		 * 行大小和index，得到位置
		 * 
		 * @param rowSize
		 * @param i
		 */
		public void computePos(int rowSize, int i) {
			// Example: a row of three children gives left, middle, right for i = 0, 1, 2; a parent
			// with one child gives single, which shows no side arrows.
			if (rowSize == 1) {
				mPos = POS_SINGLE;
			} else if (i == 0) {
				mPos = POS_LEFT;
			} else if (i == rowSize - 1) {
				mPos = POS_RIGHT;
			} else {
				mPos = POS_MIDDLE;
			}
			Log.i(getClass().getName(), mItem.mName + " rowsize" + rowSize
					+ " index" + i + " pos" + mPos);
		}

		protected void showContent() {
			mItem.loadDetail(mMgr);

			// 设置weight,根据孩子数量划分
			int count = getChildCount();
			// Weight is the child count, or 1 with none, so a tile's width follows how many tiles
			// sit below it: siblings with 3 and 0 children get weights 3 and 1, i.e. three
			// quarters and one quarter of the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			lp.weight = count == 0 ? 1 : count;
			mView.setLayoutParams(lp);

			ImageView icon = (ImageView) mView.findViewById(R.id.icon);
			icon.setLayoutParams(new FrameLayout.LayoutParams(mImageWidth,
					mImageWidth));
			// Only named items fetch an avatar; for blank entries the tile is passed to
			// Utils.setInVisible on the next line.
			if (Utils.exist(mItem.mName)) {
				Bitmap bm = mItem.getAvatar(getContext());
				icon.setImageBitmap(bm);
			}
			Utils.setInVisible(mView, !Utils.exist(mItem.mName));
			((TextView) mView.findViewById(R.id.name)).setText(mItem.mName);
			((TextView) mView.findViewById(R.id.price))
					.setText(mItem.mPrice + "");
			TextView need = (TextView) mView.findViewById(R.id.price_need);
			need.setText(mItem.mPriceNeed + "");
			// The required-price label is gone unless mPriceNeed is positive.
			Utils.setGone(need, mItem.mPriceNeed > 0 ? false : true);
			this.udpateItemPosView();
		}

		protected void udpateItemPosView() {
			// The down arrow depends on the mChildren array, not on vecChildren.
			boolean shouldDown = mItem.mChildren != null
					&& mItem.mChildren.length > 0;
			Utils.setWithVisible(mView.findViewById(R.id.pos_down), shouldDown);
			Log.i(getClass().getName(), mItem.mName + " item" + mPos);
			// With a position, contain_top is shown and the side arrows follow it: left shows only
			// the right arrow, right only the left, middle both, single neither. With no position,
			// contain_top shows only when the item has parents and both side arrows stay hidden.
			if (Utils.exist(mPos)) {
				boolean showLeft = false; // 左箭头
				boolean showRight = false; // 右箭头
				if (mPos.equals(POS_LEFT)) { // 第一个的不画左箭头
					showLeft = false;
					showRight = true;
				}
				if (mPos.equals(POS_RIGHT)) { // 最后一个的左箭头画上
					showLeft = true;
					showRight = false;
				}
				if (mPos.equals(POS_MIDDLE)) { // 双箭头
					showLeft = true;
					showRight = true;
				}
				if (mPos.equals(POS_SINGLE)) {
				}
				Utils.setVisible(mView.findViewById(R.id.contain_top), true);
				Utils.setWithVisible(mView.findViewById(R.id.pos_left),
						showLeft); // 全部都设置
				Utils.setWithVisible(mView.findViewById(R.id.pos_right),
						showRight); // 全部都设置
			} else {
				Utils.setVisible(mView.findViewById(R.id.contain_top),
						mItem.vecParents.size() > 0);
				Utils.setWithVisible(mView.findViewById(R.id.pos_left), false);
				Utils.setWithVisible(mView.findViewById(R.id.pos_right), false);
			}
		}

		/**
		 * Null mChildren counts as zero, which makes addNextItems put a blank entry under the
		 * item.
		 */
		public int getChildCount() {
			return mItem.mChildren == null ? 0 : mItem.mChildren.length;
		}

		public int getParentCount() {
			return mItem.mParents == null ? 0 : mItem.mParents.length;
		}
	}

	// 层级列表，保存当前item的上数和下数的关系
	private void addRowitemsToTree(Vector<PositionItem> items) {
		if (mItemsInTree == null) {
			mItemsInTree = new Vector<Vector<PositionItem>>();
		}
		mItemsInTree.add(items);
	}

	private View mSelectItemView = null;

	private void showSelectItem(AbsItemInfo item,
			View view) {
		// The previous tile is kept in mSelectItemView so that only one name carries the
		// black_alpha highlight at a time.
		if (mSelectItemView != null)
			mSelectItemView.findViewById(R.id.name).setBackgroundResource(
					R.drawable.ic_null);

		mAQuery.id(R.id.text_header).text(item.getShowHead());
		mAQuery.id(R.id.img_avatar).image(item.getAvatar(getContext()));
		mAQuery.id(R.id.txt_des).text(item.getShowDes());
		// The price-rate line is rewritten only when the manager has a price manager; otherwise it
		// keeps the text from the previous selection.
		if (mMgr.getPropPriceMgr() != null) {
			// The item's props are merged through a fresh PropMgr, and the formatted result is
			// rendered as HTML.
			PropMgr pm = new PropMgr();
			pm.add(item.getProps());
			mAQuery.id(R.id.txt_price_rate).text(
					Html.fromHtml(mMgr.getPropPriceMgr().getContent(
							pm.getMergedPorps(), item.mPrice,
							false)));
		}

		view.findViewById(R.id.name).setBackgroundResource(R.color.black_alpha);
		mSelectItemView = view;
		item.loadDetail(mMgr);

		// The parent grid is rebuilt from vecParents and hidden when the item has none.
		this.mParentsAdapater.removeAll();
		this.mParentsAdapater.addItems(item.vecParents);
		this.mParentsAdapater.notifyDataSetChanged();
		Utils.setGone(mAQuery.find(R.id.contain_parent).getView(), item.vecParents.size() == 0);

		if (this.mOnItemSelectedLister != null)
			this.mOnItemSelectedLister.onItemSelected(item);
	}

	public void init(AbsItemInfo baseItem, AbsPersonMgr mgr) {
		mLinearLayout.removeAllViews();

		// hasChild is read after loadDetail, so the children are loaded even on the first call.
		baseItem.loadDetail(mgr);
		boolean hasChild = baseItem.vecChildren != null // 是否有子孩子
				&& baseItem.vecChildren.size() != 0;

		// Old rows are cleared before the root row is added, so rows from the previous tree never
		// mix in.
		if (mItemsInTree != null) {
			mItemsInTree.removeAllElements();
		}
		mMgr = mgr;
		Vector<PositionItem> baseVector = new Vector<PositionItem>();
		baseVector.add(new PositionItem(baseItem));
		// Each addNextItems call appends at most one row: a root with two childless children gives
		// rows [root] and [child, child], and the next attempt yields only blanks and ends the
		// loop.
		addRowitemsToTree(baseVector);

		// 查找所有的下级
		while (addNextItems()) {
		}

		// UI
		// 创建Layout,创建输据,辅助函数
		for (Vector<PositionItem> items : mItemsInTree) {
			// One horizontal layout per row; tiles in it split the width by the weights set in
			// showContent.
			LinearLayout layout = new LinearLayout(getContext());
			layout.setLayoutParams((new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT)));
			mLinearLayout.addView(layout);
			for (PositionItem item : items) {
				// With no children the whole tree container is hidden, but the selection panel
				// is still filled in; an item with children shows it again.
				Utils.setGone(mLinearLayout, !hasChild);
				item.onCreateView(layout);
				// The tile whose key matches the root gets the selection, so every init fills the
				// panel and the listener with its root.
				if (item.mItem.mKey.equals(baseItem.mKey)) {
					showSelectItem(item.mItem, item.mView);
				}
			}
		}
	}

	/**
	 * 添加下一行 items
	 * 
	 * @return
	 */
	private boolean addNextItems() {
		// Expands only the last row. Example: last row [A with children C and D, B with none]
		// gives [C left, D right, blank]; if every entry of the new row is blank, nothing is added
		// and false ends the loop in init.
		Vector<PositionItem> items = mItemsInTree.get(mItemsInTree.size() - 1);
		Vector<PositionItem> itemsNext = new Vector<PositionItem>();
		for (PositionItem item : items) {
			if (item.getChildCount() == 0) {
				itemsNext.add(new PositionItem());
				continue;
			}
			int itemCount = item.getChildCount();
			for (int i = 0; i < itemCount; i++) {
				AbsItemInfo itemChild = item.getChild(i);
				if (itemChild != null) {
					PositionItem child = new PositionItem(itemChild);
					child.computePos(itemCount, i);
					itemsNext.add(child);
				}
			}
		}
		int count = 0;
		for (PositionItem item : itemsNext) {
			if (Utils.exist(item.mItem.mName)) {
				count++;
			}
		}
		boolean next = count > 0; // 有位置的东西才算存在
		if (next) {
			addRowitemsToTree(itemsNext);
		}
		return next;
	}

	public static interface onItemSelectedListener {
		public void onItemSelected(AbsPerson item);
	}

}
