/*
 * Derives unit prices for attributes from item prices and uses them to value an item's attributes.
 * The constructor first prices base items that carry exactly one attribute. It then walks further
 * items, each of which may have only one attribute without a known price, and gives that attribute
 * whatever the item's price leaves over. Order matters, because each step reads the prices set
 * before it. getContent sums the unit prices over an item's attributes and compares the total with
 * its real price.
 */
package com.velvono.abs.data;

import android.content.Context;

import com.velvono.abs.AbsPersonMgr;
import com.velvono.common.R;
import com.velvono.common.utils.MLOG;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

public class PropPriceMgr {

	public Vector<PropPrice> mBasePropPrices;
	AbsPersonMgr mMgr;
	private Context _ctx;

	public PropPriceMgr(Context ctx, AbsPersonMgr mgr, String basePropKey, String otherPropkey) {
		mMgr = mgr;
		_ctx = ctx;
		loadBasePropPrices(basePropKey);
		loadPropPricesAfterBase(otherPropkey);

		for (PropPrice propPrice : mBasePropPrices) {
			MLOG.i(getClass().getName(), propPrice.getContent());
		}
	}

	/**
	 * 增加基础
	 * 
	 * @param baseItem
	 */
	private void loadBasePropPrices(String baseItem) {
		mBasePropPrices = new Vector<PropPrice>();

		// Keys are separated by semicolons, and unknown keys are skipped.
		String[] baseItemKeys = baseItem.split(";");

		for (String itemKey : baseItemKeys) {
			AbsItemInfo itemInfo = (AbsItemInfo) mMgr.getByKey(itemKey);
			if (itemInfo == null) {
				continue;
			}
			Vector<Prop> props = itemInfo.getProps();
			int price = itemInfo.mPrice;
			// An item with more or fewer than one attribute stops the whole load, so the keys
			// after it are never priced.
			if (props.size() != 1) {
				MLOG.e(getClass().getName(), "first" + itemInfo.mName + " " + props.size());
				return;
			}

			PropPrice propPrice = new PropPrice(props.get(0), price);
			mBasePropPrices.add(propPrice);
		}
	}

	/**
	 * 增加后续的 该装备的数目必须必基础数目1多
	 * 
	 * @param itemkeys
	 */
	public void loadPropPricesAfterBase(String itemkeys) {

		String[] itemKeys = itemkeys.split(";");

		for (String itemKey : itemKeys) {
			AbsItemInfo itemInfo = (AbsItemInfo) mMgr.getByKey(itemKey);
			if (itemInfo == null) {
				continue;
			}
			Vector<Prop> props = itemInfo.getProps();
			// This returns rather than continues, so one item with one attribute or none ends the
			// pass.
			if (props.size() <= 1) {
				MLOG.e(getClass().getName(), "second" + itemInfo.mName + " " + props.size());
				return;
			}

			loadPriceOfNoComputeProp(itemInfo);

		}
	}

	/**
	 * 为没有基础值的装备增加价值属性.
	 * 
	 * @see AbsItemInfo#mPriceNeed
	 * @see #loadPriceOfNoComputeProp(AbsItemInfo)
	 */
	public void loadPropPriceForChildNoBaseItem(String itemkeys) {
		String[] itemKeys = itemkeys.split(";");

		for (String itemKey : itemKeys) {
			AbsItemInfo itemInfo = (AbsItemInfo) mMgr.getByKey(itemKey);
			if (itemInfo == null) {
				continue;
			}
			PropMgr propMgr = new PropMgr();
			Vector<Prop> props = itemInfo.getProps();
			propMgr.add(props);
			// Details are loaded before vecChildren is read; each child's attributes are added as
			// negatives, so only the parent's own surplus is priced against mPriceNeed.
			itemInfo.loadDetail(mMgr);
			// 减去子装备的属性
			for (AbsItemInfo childItemInfo : itemInfo.vecChildren) {
				propMgr.reducePorps(childItemInfo.getProps());
			}

			// The size check reads the parent's listed attributes, not the merged set left after
			// subtraction.
			if (props.size() <= 1) {
				MLOG.e(getClass().getName(), "loadPropPriceForChildNoBaseItem" + itemInfo.mName + " " + props.size());
				return;
			}

			PropMgr inDebugPropMgr = new PropMgr();
			inDebugPropMgr.add(propMgr.getMergedPorps());
			MLOG.i(getClass().getName(), trs(R.string.item_build_price) + itemInfo.mPriceNeed + "<br>" + inDebugPropMgr.getContent());

			loadPriceOfNoComputeProp(propMgr.getMergedPorps(), itemInfo.mPriceNeed);

		}
	}

	private String trs(int rid) {
		return Utils.s(_ctx, rid);
	};

	/**
	 * 查找属性对应的价格
	 * 
	 * @param prop
	 * @return
	 */
	public PropPrice getPropPrice(Prop prop) {
		PropPrice result = null;
		// The first match wins, compared by key and percent flag.
		for (PropPrice pb : mBasePropPrices) {
			if (pb.isMatch(prop)) {
				result = pb;
				break;
			}
		}
		return result;
	}

	/**
	 * 计算每个Prop的价格. 因为过去已知的属性都有基础的属性
	 * 
	 * @param item
	 */
	private void loadPriceOfNoComputeProp(AbsItemInfo item) {
		Vector<Prop> props = item.getProps();
		int totalPrice = item.mPrice;
		// An empty hint means a price was added; otherwise the hint is logged and nothing is
		// added.
		String errorHint = loadPriceOfNoComputeProp(props, totalPrice);
		if (Utils.exist(errorHint)) {
			MLOG.e(getClass().getName(), errorHint);
			return;
		}
	}

	private String loadPriceOfNoComputeProp(Vector<Prop> props, int totalPrice) {
		String errorHint = "";
		// Whatever price the known attributes do not account for goes to the one unpriced
		// attribute; example: 1000 total minus 30 atk at 20 each leaves 400. With two or more
		// unpriced attributes none of them is priced.
		float price = totalPrice;
		Prop propToCompute = null;
		for (Prop prop : props) {
			PropPrice pp = getPropPrice(prop);
			if (pp == null) {
				if (propToCompute == null)
					propToCompute = prop;
				else
					errorHint = "second has mulit prop" + props.size();
				continue;
			}
			price -= pp.getPrice((prop.getComputeValue()));
		}
		// If every attribute already has a price, nothing is added and the hint says so.
		if (propToCompute == null) {
			errorHint = "second has none prop";
		} else if (!Utils.exist(errorHint)) {
			mBasePropPrices.add(new PropPrice(propToCompute, price));
		}
		return errorHint;
	}

	/**
	 * 获取价值性价比内容
	 * 
	 * @param info
	 * @return
	 */
	public String getContent(AbsItemInfo info) {
		return getContent(info.getProps(), info.mPrice, false);
	}

	/**
	 * @param props
	 *            属性列表
	 * @param realPrice
	 *            该属性对应的实际价格
	 * @return
	 */
	public String getContent(Vector<Prop> props, int realPrice, boolean retrieveVlueOnly) {
		// A negative price yields no text; an empty list yields the not-found string plus the
		// price.
		if (realPrice < 0)
			return "";
		if (props.size() == 0) {
			return trs(R.string.item_prop_price_nofind) + realPrice;
		}

		String result = "";
		float totalValue = 0.0f;
		for (Prop prop : props) {
			PropPrice pp = getPropPrice(prop);
			// Formula lines are listed without a value and add nothing to the total.
			if (prop.isFormula) {
				result += prop.getContent() + "@";
				continue;
			}
			// One unpriced attribute aborts the whole listing, and the error text is returned in
			// its place.
			if (pp == null) {
				String error = ("prop no found" + prop.getContent());
				MLOG.e(getClass().getName(), error);
				return error;
			}
			float value = pp.getPrice(prop.getComputeValue());
			totalValue += value;
			result += prop.getContent() + StyleUtil.getColoredPriceSmall(" 值", Prop.getOutputValue(value) + "@");
		}
		String valueText = StyleUtil.getColoredPrice(trs(R.string.item_prop_value), Prop.getOutputValue(totalValue));
		if (retrieveVlueOnly) {
			return valueText;
		}
		String priceText = "";
		// The ratio is shown only for positive prices, which avoids division by zero; a value of
		// 1200 against a price of 1000 shows 1.2.
		if (realPrice > 0) {
			float ratio = totalValue / realPrice;
			priceText = StyleUtil.getColoredPrice(trs(R.string.item_price), realPrice + "") //
					+ StyleUtil.getColoredPrice(trs(R.string.item_cost_performance_ratio), //
							Prop.getOutputValue(ratio));
		}
		// Value and price come first, then one line per attribute, with every @ turned into <br>.
		return (valueText + priceText + "@" + result).replace("@", "<br>");
	}
}
