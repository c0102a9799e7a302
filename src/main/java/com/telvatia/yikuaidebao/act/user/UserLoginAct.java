package com.telvatia.yikuaidebao.act.user;

import android.app.Activity;

/** Stand-in for the sign-in screen, which lies outside this code: a blank screen. */
public class UserLoginAct extends Activity {
}
