/*
 * Frame that shows a chosen image as its background and, while editable, opens an arrow popup with
 * a grid of image choices on click. setRes fills the grid and seeds the current name and resource
 * id from the first entry. Tapping a grid item dismisses the popup, reads the item's name and the
 * resource id kept in its tag, stores both and sets that image as the background. Turning editing
 * off hides the edit icon and removes the click listener, so the popup can no longer open.
 */
package com.welravio.note.view.popupButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravio.note.R;
import com.welravio.note.view.CustomGridView;
import com.welravio.note.view.EEditable;
import com.ixlanix.core.utils.ContextUtils;

public class EImageView extends FrameLayout implements EEditable, View.OnClickListener {

	private ImageView ivEdit;
	private boolean editable = true;
	private ArrowPopupWindow popupWindow;
	private String imgName;
	private int imgResId;
	private CustomGridView gridView;

	public EImageView(Context context) {
		super(context);
		init(null);
	}

	public EImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	/**
	 * attrs may be null from the one-argument constructor; the title attribute then reads as null
	 * and the popup keeps its layout's title text.
	 */
	private void init(AttributeSet attrs) {
		LayoutInflater.from(getContext()).inflate(R.layout.e_image, this);
		ivEdit = (ImageView) findViewById(R.id.iv_edit);
		setOnClickListener(this);
		TypedArray ta = getContext().obtainStyledAttributes(attrs,
				R.styleable.EImageView);
		try {
			String title = ta.getString(R.styleable.EImageView_EImageView_titleTvText);

			View popupView = ContextUtils.inflateView(getContext(),
					R.layout.e_image_popup, null);
			gridView = (CustomGridView) popupView
					.findViewById(R.id.customGridView1);

			TextView titleTv = (TextView) popupView.findViewById(R.id.title_tv);
			if (title != null) {
				titleTv.setText(title);
			}

			popupWindow = new ArrowPopupWindow(popupView,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 完成工作，要立即回收typedArray
			ta.recycle();
		}
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		if (editable) {
			ivEdit.setVisibility(View.VISIBLE);
			setOnClickListener(this);
		} else {
			ivEdit.setVisibility(View.GONE);
			setOnClickListener(null);
		}
	}

	/**
	 * Both arrays must be non-empty and index-aligned, since grid position i shows resIds[i] with
	 * names[i]; the background is left unchanged here.
	 */
	public void setRes(Integer[] resIds, String[] names, int numColumns) {
		imgName = names[0];
		imgResId = resIds[0];
		gridView.setNumColumns(numColumns);
		gridView.setAdapter(new ImageAdapter(getContext(), resIds, names));
	}

	public void onClick(View v) {
		popupWindow.show(v);
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private Integer[] resIds;
		private String[] names;

		public ImageAdapter(Context c, Integer[] resIds, String[] names) {
			mContext = c;
			this.resIds = resIds;
			this.names = names;
		}

		public int getCount() {
			return resIds.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// inflate a new item view for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			// The shared click listener is attached only when a view is inflated; a recycled view
			// already carries it.
			View retView = convertView;
			if (convertView == null) {
				retView = ContextUtils.inflateView(mContext,
						R.layout.e_item_image_btn, null);
				retView.setOnClickListener(insertOnClickListener);
			}
			// A recycled view is bound to this position too.
			LinearLayout layout = (LinearLayout) retView;
			ImageView imageView = ImageView.class.cast(layout
					.findViewById(R.id.iv_pic));

			imageView.setImageResource(resIds[position]);
			// The tag carries the resource id that insertOnClickListener reads back when the item
			// is tapped.
			layout.setTag(resIds[position]);

			if (names != null) {
				TextView nameView = TextView.class.cast(layout
						.findViewById(R.id.tv_name));
				nameView.setText(names[position]);
			}
			return retView;
		}
	}

	/**
	 * Dismisses first, then takes the name from the item's text and the id from its tag, keeping
	 * both fields in step with the new background.
	 */
	private OnClickListener insertOnClickListener = new OnClickListener() {
		public void onClick(View view) {
			popupWindow.dismiss();
			TextView tvName = TextView.class.cast(view
					.findViewById(R.id.tv_name));
			imgName = tvName.getText().toString();
			imgResId = (Integer) view.getTag();
			setBackgroundResource(imgResId);
		}
	};
	
	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public int getImgResId() {
		return imgResId;
	}

	/**
	 * Unlike setImgName, this also repaints the background.
	 */
	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
		setBackgroundResource(imgResId);
	}
}
