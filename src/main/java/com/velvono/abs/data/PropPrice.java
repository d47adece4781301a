/*
 * Price per unit of one attribute, found by dividing a total price by the attribute's numeric
 * value; getPrice scales it back, so 600 over 30 gives 20 and getPrice(10) gives 200.
 */
package com.velvono.abs.data;

/**
 * 
 * 属性价格类, 属性根据基础属性装备能分析出该属性的价格 参与偏差品计算的则代表该属性的价格中必定有一个是偏差品
 * 
 * @param prop
 *            属性
 * @param totalPrice
 *            对该属性的总数量计算后，得到它的单价
 */
public class PropPrice {
	public boolean isPercent;
	public String propKey;
	public float price;

	public PropPrice(Prop prop, int totalPrice) {
		this.propKey = prop.key;
		this.isPercent = prop.isPercent;
		// This is float division, so a value of zero gives Infinity or NaN in place of an
		// exception.
		this.price = totalPrice / prop.getComputeValue();
	}

	public PropPrice(Prop prop, float totalPrice) {
		this.propKey = prop.key;
		this.isPercent = prop.isPercent;
		this.price = totalPrice / prop.getComputeValue();
	}

	public String getContent() {
		return "+1" + ((isPercent) ? "%" : "") + propKey + " 价值" + price;
	}

	public boolean isMatch(Prop prop) {
		return prop.key.equals(this.propKey) && prop.isPercent == isPercent;
	}

	public boolean isMatch(PropPrice prop) {
		// Null-safe on keys, unlike isMatch(Prop), which dereferences prop.key.
		boolean sameKey = prop.propKey == null ? this.propKey == null : prop.propKey.equals(this.propKey);
		return sameKey && prop.isPercent == isPercent;
	}

	public float getPrice(float value) {
		return price * value;
	}
}
