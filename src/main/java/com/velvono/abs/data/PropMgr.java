/*
 * Collects attribute Props and merges them into display lines. getMergedPorps runs three passes:
 * entries with the same key and flag are summed or resolved by unique and cap rules. A plain and a
 * percent entry of a multiply key become one product plus a formula line. A per attribute is
 * scaled by its base into a derived Prop. All limit rules live in one static PropLimit shared by
 * every instance, so registering a rule or passing a flag to getMergedPorps affects all managers.
 */
package com.velvono.abs.data;

import com.velvono.common.utils.StyleUtil;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 矛盾的设定
 */
public class PropMgr {

	public Vector<Prop> mProps = new Vector<Prop>();
	// 对属性设置上限值, 该值用于装备属性
	private static PropLimit mPropLimt = new PropLimit();

	public void add(JSONArray jarray) {
		int l = jarray.length();
		for (int i = 0; i < l; i++) {
			JSONObject jobj = jarray.optJSONObject(i);
			mProps.add(new Prop(jobj));
		}
	}

	public void add(Vector<Prop> props) {
		mProps.addAll(props);
	}

	public void add(Prop prop) {
		mProps.add(prop);
	}

	public String getContent() {
		return getContent(mProps);
	}

	public String getContent(Vector<Prop> props) {
		String result = "";
		int len = props.size();
		for (int i = 0; i < len; i++) {
			Prop prop = props.get(i);
			// Entries are joined by @, which is then turned into <br>; an empty list gives an
			// empty string.
			String sp = (i == len - 1) ? "" : "@";
			result += (prop.getContent() + sp);
		}

		return result.replace("@", "<br>");
	}

	public String getMergedContent() {
		return getContent(getMergedPorps());
	}

	/**
	 * 剔除这些属性的部分
	 * 
	 * @param reduceProps
	 * @return 相减后的属性
	 */
	public Vector<Prop> reducePorps(Vector<Prop> reduceProps) {
		// The negated copies stay in mProps, so every later merge is lowered too; for example, atk
		// 50 and atk -20 merge to atk 30.
		for (Prop prop : reduceProps) {
			mProps.add(new Prop(prop, true));
		}
		return getMergedPorps();
	}

	/**
	 * 计算属性.
	 * 
	 * <pre>
	 * 1.计算加法,例如A+1和A+2变成A+3,用于常规计算.
	 * 2.计算乘法,对于标志为全局乘法的key,需要转换公式并标注. 例如 攻击%+1x力量和攻击%+2x力量计算需要写成下面的方式.
	 * [加算->兑换算法][乘算->兑换算法]加一算加一用乘算
	 * 3.如果是属性有上限的装备,则需要比较大小.
	 * 
	 * </pre>
	 */
	public Vector<Prop> getMergedPorps() {
		return getMergedPorps(true);
	}

	public Vector<Prop> getMergedPorps(boolean computeInLimit) {
		// The shared flag is set before the passes because each pass reads it; the later passes
		// expect keys already summed.
		mPropLimt.setComputeInLimit(computeInLimit);
		Vector<Prop> plusMerged = mergedPlusProps(mProps);
		Vector<Prop> merged = mergedPercent(plusMerged);
		merged = mergedPer(merged);

		return merged;
	}

	public Vector<Prop> mergedPlusProps(Vector<Prop> props) {
		Vector<Prop> mergeds = new Vector<Prop>();
		// The first Prop of each key and flag pair is copied, and later ones fold into that copy,
		// so the input Props are left as they were.
		for (Prop lp : props) {
			boolean same = false;
			for (Prop mp : mergeds) {
				if (mp.key.equals(lp.key) && mp.isPercent == lp.isPercent) {
					mPropLimt.formatUniqueValueOnPlus(mp, lp);
					same = true;
					break;
				}
			}
			if (!same) {
				Prop mp = new Prop(lp);
				mergeds.add(mp);
			}
		}

		// Caps apply after all sums, so a total of 45 against a cap of 40 ends at 40 even when
		// each part was under it.
		for (Prop prop : mergeds) {
			mPropLimt.formatMaxValueAfterPlusMerged(prop);
		}

		return mergeds;
	}

	/**
	 * 合并小数 eg:魔攻5%*基础魔攻+1
	 */
	public Vector<Prop> mergedPer(Vector<Prop> propsPlusMerged) {
		Prop propPer = getPerProp(propsPlusMerged);
		// 有小数才需要去普通化.
		if (propPer != null) {
			// Every occurrence of per is removed to find the base key, and the base is looked up
			// with the same percent flag.
			String perbase = propPer.key.replace("per", "");
			Prop propPerBase = getProp(propsPlusMerged, perbase, propPer.isPercent);
			// 不存在基础值则把该属性删除.
			if (propPerBase == null) {
				propsPlusMerged.remove(propPer);
			} else {
				// 每0.1N*N
				float computeValue = propPerBase.getComputeValue() * propPer.getComputeValue();
				Prop derived = new Prop(propPer.getKeyToChange(), Prop.getOutputValue(computeValue), propPer.isPercent);
				propsPlusMerged.add(derived);

				propPer.isFormula = true;
				propPer.key = derived.getContent() + "=(" + propPerBase.getContent() + ")" + "x(" + propPer.getFormulaContent() + ")";
				propsPlusMerged.remove(propPer);
				propsPlusMerged.add(0, propPer);
			}

			// The plus merge runs again so the derived Prop joins any entry with the same key;
			// only the first per Prop is handled in each call.
			propsPlusMerged = mergedPlusProps(propsPlusMerged);

		}
		return propsPlusMerged;
	}

	/**
	 * 获取小数属性.
	 * 
	 * @param props
	 * @return
	 */
	public Prop getPerProp(Vector<Prop> props) {
		Prop propPer = null;
		for (Prop prop : props) {
			if (prop.key.contains("per")) {
				propPer = prop;
				break;
			}
		}
		return propPer;
	}

	/**
	 * 根据属性key查找到属性.
	 * 
	 * @param props
	 * @param key
	 * @param isPercent
	 * @return
	 */
	public Prop getProp(Vector<Prop> props, String key, boolean isPercent) {
		// 查找[基础]
		Prop propBase = null;
		for (Prop prop : props) {
			if (prop.key.equals(key) && prop.isPercent == isPercent) {
				propBase = prop;
				break;
			}
		}
		return propBase;
	}

	/**
	 * 合并百分比, 需要去除矛盾的属性
	 */
	public Vector<Prop> mergedPercent(Vector<Prop> propsPlusMerged) {
		Vector<Prop> mergeds = new Vector<Prop>();
		for (Prop lp : propsPlusMerged) {
			boolean same = false;
			for (Prop mp : mergeds) {
				// Only entries with the same key and opposite percent flags pair up, and only for
				// registered multiply keys; otherwise each stays separate.
				if (mp.key.equals(lp.key) && mp.isPercent != lp.isPercent) {
					if (mPropLimt.needMultiply(mp.key)) {
						// 额外说明公式含义.
						String extra = mp.getFormulaContent() + " x " + lp.getFormulaContent();
						// mp becomes a plain value that holds the product, while lp, an entry of
						// the input vector, is rewritten in place as the formula text.
						mp.multiply(lp);
						extra = mp.key + StyleUtil.getColorChengFont(mp.value, false) + "=" + extra;
						lp.key = extra;
						lp.isFormula = true;
						// 放在前面便于阅读.
						mergeds.add(0, lp);
						same = true;
						break;
					}
				}
			}
			if (!same) {
				Prop mp = new Prop(lp);
				mergeds.add(mp);
			}
		}
		return mergeds;
	}

	/**
	 * 属性处理上限逻辑. 所有涉及到不能相加或者有上限的逻辑都在这里处理
	 */
	private static class PropLimit {
		// 需要做乘算处理的属性key, 格式为;key;
		private String limitMultiplyKeys;

		// 屬性過濾邏輯,根據key值處理
		private Vector<Prop> limitUniqueProps;
		private Vector<Prop> limitMaxProps;
		private boolean computeInLimit = true;

		public void addMaxValue(Prop prop) {
			if (limitMaxProps == null) {
				limitMaxProps = new Vector<Prop>();
			}
			limitMaxProps.add(prop);
		}

		/**
		 * @param propOut
		 */
		public void formatMaxValueAfterPlusMerged(Prop propOut) {
			// Runs only when limits are on and a cap exists; a cap can lower a value but never
			// raise it.
			if (computeInLimit() && limitMaxProps != null) {
				for (Prop limitProp : limitMaxProps) {
					// 相同的key不超过上限值
					if (propOut.isSameKey(limitProp)) {
						if (propOut.getComputeValue() > limitProp.getComputeValue()) {
							propOut.value = limitProp.value;
						}
					}
				}
			}
		}

		public void addUniqueValue(Prop prop) {
			if (limitUniqueProps == null) {
				limitUniqueProps = new Vector<Prop>();
			}
			limitUniqueProps.add(prop);
		}

		public void formatUniqueValueOnPlus(Prop mp, Prop lp) {
			// 不计算上限时直接相加.
			if (!computeInLimit()) {
				mp.plus(lp);
			} else {
				// 唯一上限.
				boolean only = false;
				// With limits on, a key registered as unique keeps the larger value in place of a
				// sum, so 5 and 8 give 8; on a tie lp's value is taken.
				if (limitUniqueProps != null) {
					for (Prop limitProp : limitUniqueProps) {
						// 相同的key取较大值.
						if (mp.isSameKey(limitProp)) {
							if (mp.getComputeValue() > lp.getComputeValue()) {
								mp.value = mp.value;
							} else {
								mp.value = lp.value;
							}
							only = true;
							break;
						}
					}
				}
				if (!only) {
					mp.plus(lp);
				}
			}
		}

		public void setLimitMultiplyKeys(String limitMultiplyKeys) {
			this.limitMultiplyKeys = limitMultiplyKeys;
		}

		/**
		 * 该属性是否需要做乘算处理
		 */
		public boolean needMultiply(String key) {
			// Keys are wrapped in semicolons before the search, so key ab does not match the list
			// ;abc;d;.
			return computeInLimit() && limitMultiplyKeys != null ? limitMultiplyKeys.contains(";" + key + ";") : false;
		}

		/**
		 * 是否在上限内
		 */
		public void setComputeInLimit(boolean needLimit) {
			computeInLimit = needLimit;
		}

		private boolean computeInLimit() {
			return computeInLimit;
		}
	}

	/**
	 * 设置属性上限
	 * 
	 * @param prop
	 */
	public static void addMaxValue(Prop prop) {
		// Registers into the shared static limit, which affects every PropMgr.
		mPropLimt.addMaxValue(prop);
	}

	public static void addUniqueValue(Prop prop) {
		mPropLimt.addUniqueValue(prop);
	}

	public static void setLimitMultiplyKeys(String needMultipyKeys) {
		mPropLimt.setLimitMultiplyKeys(needMultipyKeys);
	}
}
