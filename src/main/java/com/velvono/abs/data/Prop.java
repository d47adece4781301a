/*
 * One named attribute whose value is kept as text, with a percent flag, built from JSON or copied
 * from another Prop. Values are parsed to float on demand, combined by plus or multiply, and
 * written back through getOutputValue so the text stays trimmed. isFormula and keyToChange let a
 * Prop carry display formula text in place of a plain line.
 */
package com.velvono.abs.data;

import android.util.Log;

import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Prop {

	public String key;
	public String value;
	public boolean isPercent;
	public boolean isFormula = false;
	private String keyToChange;

	public Prop(String key, String value, boolean isPercent) {
		this.key = key;
		this.value = value;
		this.isPercent = isPercent;
	}

	/**
	 * Negation only prefixes a minus sign; keyToChange and isFormula are not copied, so isFormula
	 * stays false.
	 */
	public Prop(Prop lp, boolean isNegatived) {
		key = lp.key;
		value = isNegatived ? ("-" + lp.value) : lp.value;
		isPercent = lp.isPercent;
	}

	public Prop(Prop lp) {
		key = lp.key;
		value = lp.value;
		isPercent = lp.isPercent;
		keyToChange = lp.keyToChange;
		isFormula = lp.isFormula;
	}

	public Prop(JSONObject jobj) {
		key = jobj.optString("key");
		value = jobj.optString("value");
		// Without a percent field, a % in the key sets the flag and is stripped, so key atk%
		// becomes atk with isPercent true.
		if (jobj.has("percent")) {
			isPercent = jobj.optBoolean("percent");
		} else {
			isPercent = key.contains("%");
			key = key.replace("%", "");
		}
	}

	public String getKeyToChange() {
		return keyToChange;
	}

	public void setKeyToChange(String keyToChange) {
		this.keyToChange = keyToChange;
	}

	public static Vector<Prop> decode(JSONArray jarray) {
		Vector<Prop> props = new Vector<Prop>();
		// A null array yields an empty vector.
		if (jarray != null) {
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jb = jarray.optJSONObject(i);
				props.add(new Prop(jb));
			}
		}
		return props;
	}

	/**
	 * 把資料加入到本Prop中
	 * 
	 * @param compute
	 */
	public void plus(Prop compute) {
		// Text that does not parse throws before value is written, and the catch swallows it, so
		// the Prop stays unchanged.
		try {
			String oldValue = value;
			float newValue = getComputeValue() + compute.getComputeValue();
			value = getOutputValue(newValue);
			Log.i(getClass().getName(), "prop plus:" + oldValue + "+" + compute.value + "=" + value);
		} catch (Exception e) {

		}
	}

	/**
	 * 把資料乘入到本Prop中
	 * 
	 * @param compute
	 */
	public void multiply(Prop compute) {
		try {
			String oldValue = value;
			// Percent values become factors over 100: a plain 50 times 20% gives 50*120/100 = 60,
			// and 10% times 20% gives 110*120/100 = 132.
			float factor = getComputeValue() + (isPercent ? 100 : 0);
			float computeFactor = compute.getComputeValue() + (compute.isPercent ? 100 : 0);
			float newValue = (factor * computeFactor) / 100.0f;
			value = getOutputValue(newValue);

			Log.i(getClass().getName(), "prop multiply:" + oldValue + "+" + compute.value + "=" + value);

			// 相乘後屬性就是普通了.
			isPercent = false;

		} catch (Exception e) {

		}
	}

	public String getContent() {
		return isFormula ? StyleUtil.getColorFont("公式:", false) + key //
				: (key + "+" + StyleUtil.getColorChengFont(value + (isPercent ? "%" : ""), false));
	}

	/**
	 * 合并小数计算时显示的公式
	 * 
	 * @return
	 */
	public String getFormulaContent() {
		return Utils.exist(getKeyToChange()) ? StyleUtil.small("每1" + key.replace("per", "") //
				+ "+" + value + getKeyToChange()) //
				: (isPercent //
						? StyleUtil.getColorChengFont("1" + value + "%", true) //
						: ("(" //
								+ StyleUtil.small(key + "+" + StyleUtil.getColorChengFont(value + (isPercent ? "%" : ""), false)) + ")"));
	}

	public float getComputeValue() {
		return Float.parseFloat(value);
	}

	/**
	 * 相同项的key
	 */
	public boolean isSameKey(Prop limitProp) {
		// Both the key text and the percent flag must match.
		return isPercent == limitProp.isPercent && limitProp.key.equals(key);
	}

	public static String getOutputValue(float f) {
		String output = Utils.floatFormat(f, 2) + "";
		// 因为会出现0.00和.00这样的情况
		if (output.contains(".")) {
			output = (output + "@").replace("0@", "");
			output = (output + "@").replace("0@", "");
			output = (output + "@").replace(".@", "").replace("@", "");
		}
		return output;
	}
}
