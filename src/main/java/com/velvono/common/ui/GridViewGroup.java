/*
 * Lays out a list of people as a grid in a ListView. Each list item is a row of up to columCount
 * cells. initView runs every person through each filter in order, and addRowInfo groups the
 * matches into rows, splitting a row when it is full or when the title changes. A header is shown
 * only on the first row of each run of rows with the same title. A cell click hands the person,
 * the flattened content list and the person's position in it to AbsPerson.viewDetail.
 */
package com.velvono.common.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.data.AbsPersonAdapter;
import com.velvono.abs.data.Hold;
import com.velvono.common.R;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public class GridViewGroup extends ListView {
  /**
   * One list item: the people of a single title, plus the header text, which stays empty on
   * continuation rows.
   */
  public class RowInfo {
    public String title;
    public int iconID;
    public Vector<AbsPerson> mInfos;
    public String titleHead;

    public RowInfo(String t, int id) {
      title = t;
      iconID = id;
      mInfos = new Vector<AbsPerson>();
      titleHead = "";
    }

  }

  public class RowPersonAdapter extends AbsPersonAdapter {

    public RowPersonAdapter(Context context) {
      super(context);
    }

    /**
     * A new row view gets columCount equal-weight cells built by initView(null, ...). Recycled
     * views reuse them, so setColumnCount must come before any rows are drawn. Cells past the
     * row's size are hidden, and each shown cell carries its person under R.id.tag_key for
     * onPersonClick.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      RowInfo info = (RowInfo) getItem(position);
      Hold hold;
      if (convertView == null) {
        hold = new Hold();
        convertView = mInflater.inflate(R.layout.grid_group_row_item, null);
        convertView.setClickable(false);
        // 左侧固定项
        hold.icon = (ImageView) convertView.findViewById(R.id.icon);
        hold.name = (TextView) convertView.findViewById(R.id.txt_title);
        // 右侧项
        hold.viewGroup = (ViewGroup) convertView.findViewById(R.id.contain_items);
        hold.views = new View[columCount];
        for (int i = 0; i < columCount; i++) {
          hold.views[i] = initView(null, hold.views[i]);
          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
              LayoutParams.WRAP_CONTENT);
          lp.weight = 1f;
          hold.views[i].setLayoutParams(lp);
          hold.viewGroup.addView(hold.views[i]);
          hold.views[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onPersonClick(v);
            }
          });
        }
        convertView.setTag(hold);
      } else {
        hold = (Hold) convertView.getTag();
      }
      // Rows with no header hide the title's parent entirely; the icon is hidden when iconID is 0.
      if (Utils.exist(info.titleHead)) {
        hold.icon.setImageResource(info.iconID);
        Utils.setGone(hold.icon, (info.iconID == 0));
        hold.name.setText(Html.fromHtml(info.titleHead));
        Utils.setParentVisibility(hold.name, View.VISIBLE);
      } else {
        Utils.setParentVisibility(hold.name, View.GONE);
      }
      int n = info.mInfos.size();
      for (int i = 0; i < columCount; i++) {
        if (i < n) {
          AbsPerson pinfo = info.mInfos.get(i);
          View pview = hold.views[i];
          pview.setTag(R.id.tag_key, pinfo);

          initView(pinfo, pview);
          Utils.setWithVisible(hold.views[i], true);
        } else {
          Utils.setWithVisible(hold.views[i], false);
        }
      }
      return convertView;
    }
  }

  private int columCount = 4;
  private RowPersonAdapter mAdapter;
  private Vector<RowInfo> mRowInfos;
  private Vector<AbsPerson> mContents;
  public GridViewGroup(Context context) {
    super(context);
  }

  public GridViewGroup(Context context, AttributeSet attr) {
    super(context, attr);
  }

  public GridViewGroup(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
  }

  /**
   * Values of zero or below are ignored, keeping the previous count, which starts at 4.
   */
  public void setColumnCount(int count) {
    if (count > 0) {
      columCount = count;
    }
  }

  public void initView(Vector<AbsPerson> persons, String[] filters, String[] titles, int[] iconIds) {
    initView(persons, filters, titles, iconIds, -1);
  }

  private View mHeadderView;

  public void addHeadView(View view) {
    mHeadderView = view;
  }

  /**
   * Clears rows, the previous row and the flat content cache so initView can rebuild from scratch.
   */
  private void reset() {
    if (mRowInfos != null) {
      mRowInfos.removeAllElements();
    }
    if (mAdapter != null) {
      mAdapter.removeAll();
    }
    mCurrentIndex = 0;
    mCurrentRowInfo = null;
    mPreRowInfo = null;
    if (mContents != null) {
      mContents.removeAllElements();
      mContents = null;
    }
  }

  private int mCurrentIndex;
  private RowInfo mPreRowInfo;
  private RowInfo mCurrentRowInfo;

  /**
   * Example with 4 columns: five people titled A, then two titled B, give rows A(4, header "A"),
   * A(1, no header), B(2, header "B"). A title change clears the current row and recurses once to
   * start a new one. mPreRowInfo, set before the recursion, decides whether the new row gets a
   * header.
   */
  public void addRowInfo(String title, int iconID, AbsPerson mPInfo) {
    if (mRowInfos == null) {
      mRowInfos = new Vector<RowInfo>();
    }
    if (mCurrentRowInfo == null) {
      mCurrentRowInfo = new RowInfo(title, iconID);
      mRowInfos.add(mCurrentRowInfo);
      // 新的标题
      if (mPreRowInfo == null || !(mCurrentRowInfo.title.equals(mPreRowInfo.title))) {
        mCurrentRowInfo.titleHead = title;
      }
    }
    mPreRowInfo = mCurrentRowInfo;
    if (!title.equals(mCurrentRowInfo.title)) {
      mCurrentRowInfo = null;
      addRowInfo(title, iconID, mPInfo);
    } else {
      mCurrentRowInfo.mInfos.add(mPInfo);
      int size = mCurrentRowInfo.mInfos.size();
      if (size == columCount) {
        mCurrentRowInfo = null;
      }
    }

  }

  private void onPersonClick(View view) {
    Object tag = view.getTag(R.id.tag_key);
    if (tag != null) {
      AbsPerson person = (AbsPerson) tag;
      // getContents runs first, because arguments are evaluated left to right, so mContents exists
      // when getIndex reads it.
      person.viewDetail(getContext(), getContents(), getIndex(person));
    }
  }

  /**
   * filters, titles and, if not null, iconIds are parallel arrays indexed by filter. A person
   * matching several filters appears once in each row group. Rows follow filter order, then person
   * order.
   */
  public void initView(Vector<AbsPerson> persons, String[] filters, String[] titles,
      int[] iconIds, int layoutID) {
    // The adapter, and with it layoutID, is set only on the first call; later layoutID values are
    // ignored.
    if (mAdapter == null) {
      mAdapter = new RowPersonAdapter(getContext());
      if (layoutID > 0) {
        mAdapter.setLayoutID(layoutID);
      }
    }
    reset();
    for (int j = 0; j < filters.length; j++) {
      String filter = filters[j];
      for (int i = 0; i < persons.size(); i++) {
        AbsPerson person = persons.get(i);
        if (person.isMatch(filter)) {
          int iconId = (iconIds == null) ? 0 : iconIds[j];
          addRowInfo(titles[j], iconId, person);
        }
      }
    }
    // The stored header is added once, before setAdapter, and only if the list has no header yet.
    if (getHeaderViewsCount() == 0) {
      if (mHeadderView != null) {
        addHeaderView(mHeadderView);
      }
    }
    setAdapter(mAdapter);
    if (mRowInfos != null) {
      mAdapter.addItems(mRowInfos);
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Lazily flattens all rows in row order, so a person's index here matches the order of the
   * cells.
   */
  public Vector<AbsPerson> getContents() {
    if (mContents == null) {
      mContents = new Vector<AbsPerson>();
      for (RowInfo r : mRowInfos) {
        mContents.addAll(r.mInfos);
      }
    }
    return mContents;
  }

  /**
   * Matches on mKey and returns the first hit, or 0 when none matches. It expects getContents to
   * have built mContents.
   */
  public int getIndex(AbsPerson p) {
    int index = 0;
    for (int i = 0; i < mContents.size(); i++) {
      AbsPerson person = mContents.get(i);
      if (p.mKey.equals(person.mKey)) {
        index = i;
        break;
      }
    }
    return index;
  }


}
