package scratchweb;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velvono.abs.news.NewsToutiao;
import com.velvono.abs.news.NewsYiDian;
import com.velvono.common.ui.NewsInfo;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.umeng.UMengUtil;
import com.velvono.pvp.data.DataParse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Vector;

import webstandin.WebStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchWebTest {
    @Test
    public void all() throws Exception {
        com.velvono.Start.launch();
        Application app = RuntimeEnvironment.getApplication();
        com.androidquery.util.AQUtility.setDebug(true); org.robolectric.shadows.ShadowLog.stream = System.out;
        final byte[][] got = new byte[2][];
        new com.androidquery.AQuery(app).ajax("https://web.mobilelegends.com/images/cover-102.png", byte[].class, new com.androidquery.callback.AjaxCallback<byte[]>() {
            public void callback(String url, byte[] b, com.androidquery.callback.AjaxStatus st) { got[0] = b; System.out.println("AQ " + st.getMessage() + " " + st.getError() + " " + st.getCode() + " " + (b == null ? -1 : b.length)); }
        });
        new com.androidquery.AQuery(app).ajax("http://www.easyicon.net/api/resizeApi.php?id=1064531&size=96", byte[].class, new com.androidquery.callback.AjaxCallback<byte[]>() {
            public void callback(String url, byte[] b, com.androidquery.callback.AjaxStatus st) { got[1] = b; System.out.println("AQ " + st.getMessage() + " " + st.getError() + " " + st.getCode() + " " + (b == null ? -1 : b.length)); }
        });
        for (int i = 0; i < 100 && (got[0] == null || got[1] == null); i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        Vector<NewsInfo> r = new NewsToutiao("guide").load(1);
        for (NewsInfo i : r) {
            System.out.println("ITEM " + i.mName + " | " + i.mTime + " | " + i.mIcon + " | " + i.mHtmlDetailUrl);
            String html = i.mNewsMgr.getHtmlFormated(i);
            System.out.println("  HTML " + (html == null ? null : html.substring(0, Math.min(200, html.length()))));
        }
        for (String u : new String[]{"http://p3.pstatp.com/list/tt1.png", "http://i1.go2yd.com/image.php?url=yd1&type=thumbnail_200x140",
                "http://www.easyicon.net/api/resizeApi.php?id=1064540&size=96", "https://web.mobilelegends.com/images/cover-101.png", "https://web.mobilelegends.com/img/portrait.png"}) {
            Bitmap b = new HttpToolkit(u).DownLoadBitmap();
            System.out.println("BMP " + u + " " + (b == null ? null : b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(0, 0))));
        }
        UMengUtil.updateOnlineConfig(app);
        for (int i = 0; i < 100 && UMengUtil.loadUmConfigure(app, "share_txt").length() == 0; i++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        System.out.println("SHARE " + ConfigHelper.getShareTxt(app));
        System.out.println("LOG " + DataParse.getVersionDes(app, "log_change"));
        System.out.println("LOGITEM " + DataParse.getVersionDes(app, "log_change_item"));
        System.out.println("NEWEST " + UMengUtil.loadUmConfigure(app, "update_info_newest"));
    }
}
