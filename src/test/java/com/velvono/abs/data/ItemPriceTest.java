package com.velvono.abs.data;

import android.app.Activity;

import com.velvono.abs.AbsPersonMgr;
import com.velvono.pvp.data.DataParse;
import com.velvono.pvp.data.Item;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Attribute unit prices worked out from item prices, as the item price panel shows them. */
@RunWith(RobolectricTestRunner.class)
public class ItemPriceTest {

    @Test
    public void itemWithTwoUnpricedAttributesPricesNeither() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        AbsPersonMgr items = DataParse.instance(host).new ItemMgr("prices");
        // Sword prices Physical Attack at 250 for +10. Fang's 650 minus that 250 leaves 400 for
        // its other two attributes.
        items.addItem(new Item(new JSONObject("{key:'a',name:'Sword',price:250,prop:'+10 Physical Attack'}")));
        items.addItem(new Item(new JSONObject(
                "{key:'b',name:'Fang',price:650,prop:'+10 Physical Attack<br>+10%Lifesteal<br>+10 Armor'}")));
        items.addItem(new Item(new JSONObject("{key:'c',name:'Leech',price:275,prop:'+10%Lifesteal'}")));
        PropPriceMgr prices = new PropPriceMgr(host, items, "a", "b");
        // Fang's 400 left over belongs to Lifesteal and Armor together, not to Lifesteal alone
        String leech = prices.getContent((AbsItemInfo) items.getByKey("c"));
        // The "prop no found" prefix means no unit price could be worked out.
        assertTrue(leech, leech.startsWith("prop no found"));
    }
}
