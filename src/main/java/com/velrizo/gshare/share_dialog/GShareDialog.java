/*
 * Builds the share panel in code as a vertical layout: a title looked up by resource name, a
 * horizontally scrolling row of icon-and-label entries, and a row with save and cancel buttons.
 * The two listener fields are read only when a click happens, so they can be set after
 * construction. Any listener set before the user clicks is used.
 */
package com.velrizo.gshare.share_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.gshare.util.ResourceFinder;

import java.util.List;

/**
 * The share panel: one entry per platform, built from the given texts and icons (same index),
 * plus a save button and a cancel button. Picking an entry closes the panel and reports its
 * position; cancel, back or a touch outside closes it and reports onClickCancel.
 */
public class GShareDialog
{
	public interface OnClickListener
	{
		void OnClick(View v, int position);
	}

	public interface GShareDialogCancelListener
	{
		void onClickCancel();

		void saveFile();
	}

	/**
	 * Kept in a field so the click handlers built in the constructor can close this same dialog.
	 */
	private final Dialog m_dialog;
	/**
	 * Stays null until setOnClickListener is called; a null listener makes an entry click just
	 * close the panel.
	 */
	private OnClickListener m_clickListener = null;
	private GShareDialogCancelListener m_cancelListener = null;

	public GShareDialog(Context context, List<String> lstTexts, List<Integer> lstImgs)
	{
		m_dialog = new Dialog(context);
		// Must run before setContentView below, because Android rejects window features once
		// content is set.
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// For example, at density 2.0 this is 24 pixels.
		int nPadding = dp(context, 12);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(nPadding, nPadding, nPadding, nPadding);

		TextView title = new TextView(context);
		title.setText(ResourceFinder.getString(context, "gl_share_choose_platform"));
		title.setGravity(Gravity.CENTER);
		root.addView(title);

		LinearLayout platforms = new LinearLayout(context);
		platforms.setOrientation(LinearLayout.HORIZONTAL);
		// The number of entries follows lstTexts; lstImgs may be shorter.
		for (int i = 0; i < lstTexts.size(); ++i)
		{
			// The anonymous listener below needs a final copy, since i keeps changing.
			final int nPosition = i;
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding(nPadding, nPadding, nPadding, nPadding);

			ImageView icon = new ImageView(context);
			// A missing index or a resource id of 0 leaves the icon blank instead of failing.
			if (i < lstImgs.size() && lstImgs.get(i) != 0)
			{
				icon.setImageResource(lstImgs.get(i));
			}
			item.addView(icon, new LinearLayout.LayoutParams(dp(context, 48), dp(context, 48)));

			TextView text = new TextView(context);
			text.setText(lstTexts.get(i));
			item.addView(text);

			item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// dismiss() rather than cancel(), so picking an entry never reaches
					// onClickCancel.
					m_dialog.dismiss();
					if (m_clickListener != null)
					{
						m_clickListener.OnClick(v, nPosition);
					}
				}
			});
			platforms.addView(item);
		}
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.addView(platforms);
		root.addView(scroll);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button save = new Button(context);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Save leaves the panel open; only saveFile is reported.
				if (m_cancelListener != null)
				{
					m_cancelListener.saveFile();
				}
			}
		});
		// Width 0 with weight 1 on both buttons splits the row equally.
		buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// cancel() fires the OnCancelListener set below, the same path as back or a touch
				// outside.
				m_dialog.cancel();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		m_dialog.setContentView(root);
		m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				if (m_cancelListener != null)
				{
					m_cancelListener.onClickCancel();
				}
			}
		});
	}

	private static int dp(Context context, int nDp)
	{
		// Adding 0.5 rounds to the nearest pixel: 12 dp at density 1.5 gives 18.5, cast to 18.
		return (int) (nDp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void SetDialogCancelListener(GShareDialogCancelListener listener)
	{
		m_cancelListener = listener;
	}

	public void setOnClickListener(OnClickListener listener)
	{
		m_clickListener = listener;
	}

	public void show()
	{
		m_dialog.show();
	}
}
