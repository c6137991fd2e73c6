/*
 * Plain stand-in for the player demo's MediaPlayerTestMainActivity (com.kk.media), the page the
 * demo's "jump" button opens. Nothing in the project says what the vendor shows there, so it is an
 * empty page.
 */
package com.kk.media;

import android.app.Activity;

public class MediaPlayerTestMainActivity extends Activity {
}
