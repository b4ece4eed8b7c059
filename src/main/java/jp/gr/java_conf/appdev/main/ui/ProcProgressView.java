package jp.gr.java_conf.appdev.main.ui;

import android.content.Context;
import android.view.View;

/**
 * The process mark at the end of a playlist row (ClientPlayList.createListItemLayout_0). It holds
 * no state: the row's background shows an entry's conversion result.
 */
public class ProcProgressView extends View {
	public ProcProgressView(Context context) {
		super(context);
	}
}
