package com.sohu.changyan;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02005c;
    }
    public static final class id {
        public static final int action_settings=0x7f0c01b5;
        public static final int anonymous=0x7f0c007b;
        public static final int appLogin=0x7f0c005b;
        public static final int appPassword=0x7f0c005a;
        public static final int appUserName=0x7f0c0058;
        public static final int attache=0x7f0c016d;
        public static final int cai=0x7f0c0076;
        public static final int commentList=0x7f0c0079;
        public static final int commentNum=0x7f0c004f;
        public static final int commentsBtn=0x7f0c0052;
        public static final int content=0x7f0c0075;
        public static final int ding=0x7f0c0056;
        public static final int getScore=0x7f0c0054;
        public static final int id=0x7f0c0072;
        public static final int login=0x7f0c0050;
        public static final int logout=0x7f0c0051;
        public static final int nextPage=0x7f0c007c;
        public static final int nickname=0x7f0c0073;
        public static final int post=0x7f0c007a;
        public static final int replies=0x7f0c0078;
        public static final int repliesList=0x7f0c0175;
        public static final int reply=0x7f0c0077;
        public static final int scoreRadio=0x7f0c0167;
        public static final int submit=0x7f0c016e;
        public static final int time=0x7f0c0074;
        public static final int pager=0x7f0c0040;
        public static final int pager_title_strip=0x7f0c0041;
        public static final int radio0=0x7f0c0168;
        public static final int radio1=0x7f0c0169;
        public static final int radio2=0x7f0c016a;
        public static final int radio3=0x7f0c016b;
        public static final int radio4=0x7f0c016c;
        public static final int textView1=0x7f0c0057;
        public static final int textView2=0x7f0c0059;
        public static final int userCenter=0x7f0c0055;
        public static final int userInfo=0x7f0c0053;
        public static final int webview=0x7f0c0007;
    }
    public static final class layout {
        public static final int activity_cy=0x7f040006;
        public static final int api_demo=0x7f04000d;
        public static final int app_login_layout=0x7f040012;
        public static final int comment_item=0x7f040022;
        public static final int comment_list=0x7f040023;
        public static final int comment_list_header=0x7f040024;
        public static final int post_comment=0x7f04005e;
        public static final int replies=0x7f040062;
        public static final int reply_header=0x7f040063;
        public static final int reply_item=0x7f040064;
        public static final int toolbar_demo=0x7f040076;
    }
    public static final class menu {
        public static final int cy=0x7f0e0000;
    }
    public static final class string {
        public static final int action_settings=0x7f07003e;
        public static final int app_name=0x7f070040;
        public static final int game_name=0x7f070045;
        public static final int title_section1=0x7f070047;
        public static final int title_section2=0x7f070048;
        public static final int title_section3=0x7f070049;
    }
}
