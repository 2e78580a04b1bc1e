/*
 * Shows a media and background panel with three tabs. radio0 shows the insert icons, radio1 the
 * background-photo choices and radio2 a color picker. The panels are inflated once in init and
 * swapped into contentFl. A chosen background is written to rootView twice, as its background and
 * as a tag: either a drawable name or "color_#" followed by hex. The color tab reads that tag back
 * to preset the picker. setInputContent must be called before any tab change or click, since it
 * supplies rootView, contentFl and the radio group.
 */
package com.welravio.note.view.inputButton;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.welravio.note.R;
import com.welravio.note.view.colorpicker.ColorPickerView;
import com.ixlanix.core.utils.ContextUtils;

/**
 * 图片与背景输入类
 */
public class EPhotoBtn extends EInputButton implements RadioGroup.OnCheckedChangeListener, ColorPickerView.OnColorChangedListener {
    /**
     * Panels inflated detached in init; only one at a time is placed in contentFl.
     */
    private View photoInsert, photoSelect, backSysView, colorBack;
    private RadioGroup radioGroup;
    private FrameLayout contentFl;
    private ImageView photoIv, photoTakeIv, videoIv, videoTakeIv, txtIv, audioIv, 
            audioTakeIv, photoBackIv, photoTakeBackIv, sysPhotoIv;
    private Button cleanBackBtn;
    private GridView gridView;
    private ColorPickerView mColorPicker;
    /**
     * Target view of every background change; its tag records the current choice.
     */
    private View rootView;

    public EPhotoBtn(Context context) {
        super(context);
        init(null);
    }

    public EPhotoBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EPhotoBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Runs again on rotation and replaces every panel and icon. Callers must re-fetch the views
     * from the getters afterwards, because listeners on the old instances no longer reach the
     * screen.
     */
    private void init(AttributeSet attrs) {
        try {
            photoInsert = ContextUtils.inflateView(getContext(), R.layout.e_input_photo_insert, null);
            photoSelect = ContextUtils.inflateView(getContext(), R.layout.e_input_photo_select, null);
            colorBack = ContextUtils.inflateView(getContext(), R.layout.e_input_back_color, null);
            
            mColorPicker = (ColorPickerView) colorBack.findViewById(R.id.color_picker_view);
            mColorPicker.setOnColorChangedListener(this);
            
            photoIv = (ImageView) photoInsert.findViewById(R.id.photo_iv);
            photoTakeIv = (ImageView) photoInsert.findViewById(R.id.photo_take_iv);
            videoIv = (ImageView) photoInsert.findViewById(R.id.video_iv);
            videoTakeIv = (ImageView) photoInsert.findViewById(R.id.video_take_iv);
            txtIv = (ImageView) photoInsert.findViewById(R.id.txt_iv);
            audioIv = (ImageView) photoInsert.findViewById(R.id.audio_iv);
            audioTakeIv = (ImageView) photoInsert.findViewById(R.id.audio_take_iv);
            photoBackIv = (ImageView) photoSelect.findViewById(R.id.photo_iv);
            photoTakeBackIv = (ImageView) photoSelect.findViewById(R.id.photo_take_iv);
            sysPhotoIv = (ImageView) photoSelect.findViewById(R.id.system_photo_iv);
            sysPhotoIv.setOnClickListener(sysBackPhotoOnClickListener);
            
            backSysView = ContextUtils.inflateView(getContext(), R.layout.e_input_back_system, null);
            gridView = (GridView) backSysView.findViewById(R.id.gridView1);
            // Each string-array entry holds two comma-separated names, as ImageAdapter.getView
            // expects.
            gridView.setAdapter(new ImageAdapter(getContext(), getResources().getStringArray(R.array.system_backs)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setInputContent(FrameLayout inputContent, View rootView, EditText... etContent) {
        this.rootView = rootView;
        super.setInputContent(inputContent, R.layout.e_input_photo, etContent);

        contentFl = (FrameLayout) inputContent.findViewById(R.id.content_fl);

        cleanBackBtn = (Button) inputContent.findViewById(R.id.clean_back_btn);

        radioGroup = (RadioGroup) inputContent.findViewById(R.id.radioGroup1);
        radioGroup.setOnCheckedChangeListener(this);

        // Checking radio0 fires onCheckedChanged, which places the insert panel.
        radioGroup.check(R.id.radio0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // After the base handling, the tab is chosen from the focused editor: the title field
        // opens background photos, the content field opens the insert panel, and other editors
        // keep the current tab.
        EditText editText = this.getFocusedEditText();
        if (editText == null) {
            return;
        }

        switch (editText.getId()) {
            case R.id.eet_title:
                radioGroup.check(R.id.radio1);
                break;

            case R.id.eet_content:
                radioGroup.check(R.id.radio0);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        refresh(checkedId);
    }

    /**
     * 刷新内容
     */
    private void refresh(int checkedId) {
        // Unknown ids change nothing, so contentFl keeps its current panel.
        switch (checkedId) {
            case R.id.radio0:
                contentFl.removeAllViews();
                contentFl.addView(photoInsert);
                break;

            case R.id.radio1:
                contentFl.removeAllViews();
                contentFl.addView(photoSelect);
                break;

            case R.id.radio2:
                contentFl.removeAllViews();
                contentFl.addView(colorBack);
                // Example: the tag "color_#ff112233" becomes "#ff112233", which parseColor accepts
                // as ARGB. A drawable-name tag fails to parse and leaves the picker unchanged.
                String tag = (String) rootView.getTag();
                if(!TextUtils.isEmpty(tag)){
                    String strColor = tag.replace("color_", "");
                    try{
                        mColorPicker.setColor(Color.parseColor(strColor), false);
                    } catch (Exception e) {
                        // 标签不是颜色值时忽略
                    }
                }
                break;
        }
    }

    @Override
    public void onScreenOrientation(int orientation) {
        // Rebuilds the panels, then re-attaches the one matching the checked tab.
        this.init(null);
        refresh(radioGroup.getCheckedRadioButtonId());
    }
    
    private View.OnClickListener sysBackPhotoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the system background grid without changing the checked radio button.
            contentFl.removeAllViews();
            contentFl.addView(backSysView);
        }
    };
    
    /**
     * 系统背景点击事件
     */
    private View.OnClickListener sysPhotoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String nameString = (String) view.getTag();
            // The tag is the second name of an array entry. An unknown name resolves to 0. The tag
            // is set after the background so that it describes the applied choice.
            int resId = getResources().getIdentifier(nameString, "drawable", getContext().getPackageName());
            rootView.setBackgroundResource(resId);
            rootView.setTag(nameString);
        }
    };
    
    @Override
    public void onColorChanged(int color) {
        // Example: 0xFF112233 gives "ff112233" and the tag "color_#ff112233", which refresh parses
        // back. A color with zero alpha gives fewer than eight digits.
        String colorString = Integer.toHexString(color);
        rootView.setBackgroundColor(color);
        rootView.setTag("color_#" + colorString);
    }

    /**
     * Grid adapter over the system background entries. Each cell shows the thumbnail and carries
     * the background name as its tag.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private String[] resNames;

        public ImageAdapter(Context c, String[] resNames) {
            mContext = c;
            this.resNames = resNames;
        }

        public int getCount() {
            return resNames.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // The click listener is attached only on inflate; recycled views keep it.
            if (convertView == null) {
                view = ContextUtils.inflateView(mContext, R.layout.e_input_item_image_btn, null);
                view.setOnClickListener(sysPhotoOnClickListener);
            } else {
                view = convertView;
            }
            // Each entry must contain a comma. Part 0 names the thumbnail drawable, and part 1
            // names the background, which is stored as the cell's tag.
            String[] _name = resNames[position].split(",");
            int resId = getResources().getIdentifier(_name[0], "drawable", getContext().getPackageName());
            ImageView imageView = ImageView.class.cast(view.findViewById(R.id.iv_pic));
            // Sets the thumbnail to 100 × 100 pixels on every bind, overriding the shared item
            // layout's size.
            imageView.getLayoutParams().width = 100;
            imageView.getLayoutParams().height = 100;
            imageView.setImageResource(resId);
            view.setTag(_name[1]);
            return view;
        }
    }

    /**
     * These getters return the views from the latest init, so they change after rotation.
     */
    public ImageView getPhotoIv() {
        return photoIv;
    }

    public ImageView getPhotoTakeIv() {
        return photoTakeIv;
    }

    public RadioGroup getRadioGroup() {
        return radioGroup;
    }

    public Button getCleanBackBtn() {
        return cleanBackBtn;
    }

    public ImageView getPhotoBackIv() {
        return photoBackIv;
    }

    public ImageView getPhotoTakeBackIv() {
        return photoTakeBackIv;
    }

    public ImageView getTxtIv() {
        return txtIv;
    }

    public ImageView getVideoIv() {
        return videoIv;
    }

    public ImageView getVideoTakeIv() {
        return videoTakeIv;
    }

    public ImageView getAudioIv() {
        return audioIv;
    }

    public ImageView getAudioTakeIv() {
        return audioTakeIv;
    }
}
