/*
 * Opens the article screen for two parsed items in turn and taps its favourite star. After each
 * tap it checks the star's drawable and the stored favourites. Each openStar builds a new screen,
 * so the star state shown there must come from storage rather than from the previous screen. A
 * second test checks that JsonDB.exist matches only a whole stored key and ignores other fields.
 */
package com.velvono.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.velvono.abs.news.NewsFavourMgr;
import com.velvono.abs.news.NewsMgr;
import com.velvono.base.fragment.MobileLegendsNewsMgr;
import com.velvono.common.R;
import com.velvono.common.jsondb.JsonDB;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.JsonUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import webstandin.WebStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourite star of the article screen marks and unmarks only its own article. */
@RunWith(RobolectricTestRunner.class)
public class NewsFavouriteTest {
    private Activity mHost;

    /**
     * Starts the article screen from mHost, builds it from the recorded intent and returns its
     * star.
     */
    private ImageView openStar(NewsInfo info) {
        NewsWebViewActivity.view(mHost, info);
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        return (ImageView) Robolectric.buildActivity(NewsWebViewActivity.class, intent).setup().get()
                .findViewById(R.id.icon_fav);
    }

    /**
     * Returns the resource id the star's current drawable was created from, to compare with
     * icon_fav and icon_unfav.
     */
    private int starShown(ImageView star) {
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /**
     * A new NewsFavourMgr loading page 1, so the result reflects what was saved, not an in-memory
     * copy.
     */
    private Vector<NewsInfo> favourites() {
        return new NewsFavourMgr(mHost).load(1);
    }

    @Test
    public void starringOneArticleLeavesTheOtherUnstarred() throws Exception {
        WebStandIn.start();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        Vector<NewsMgr.NewsInfoViewDetail> news = new MobileLegendsNewsMgr("22").parse(new JSONArray(
                "[{id:101,post_name:'First',target_url:'a'},{id:102,post_name:'Second',target_url:'b'}]"), "news");

        // Stars the first article, so the second must still open unstarred although one favourite
        // already exists.
        openStar(news.get(0)).performClick();
        ImageView second = openStar(news.get(1));
        assertEquals(R.drawable.icon_unfav, starShown(second));
        second.performClick();
        assertEquals(R.drawable.icon_fav, starShown(second));
        // Both articles are now stored, one entry each.
        assertEquals(2, favourites().size());

        ImageView first = openStar(news.get(0));
        assertEquals(R.drawable.icon_fav, starShown(first));
        first.performClick();
        assertEquals(R.drawable.icon_unfav, starShown(first));
        // Unstarring the first leaves only Second stored. Reopening Second shows its star still
        // set.
        assertEquals(1, favourites().size());
        assertEquals("Second", favourites().get(0).mName);
        assertEquals(R.drawable.icon_fav, starShown(openStar(news.get(1))));
    }

    @Test
    public void onlyAWholeStoredKeyCountsAsStarred() {
        // A prefix of the stored key and the value of its name field must both fail exist; only
        // the full key passes.
        JsonDB db = new JsonDB("favour_keys");
        db.insert(JsonUtils.obj("{key:'5d41402abc4b2a76',name:'e4da3b7fbbce2345'}"));
        assertTrue(db.exist("5d41402abc4b2a76"));
        assertFalse(db.exist("5d41402a"));
        assertFalse(db.exist("e4da3b7fbbce2345"));
    }
}
