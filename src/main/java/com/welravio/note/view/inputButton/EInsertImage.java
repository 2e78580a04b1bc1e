/*
 * Shows an emoji picker panel with five categories loaded from MyApp. Each category's list is
 * split into screen-sized pages, and each page is a GridView of emoji cells held by one
 * ViewPagerAdapter per category. The radio group picks the category: refresh swaps that category's
 * adapter into the pager and rebuilds the page indicator. Emoji cells and the delete button share
 * one long-press mechanism. A background LongKeyThread posts the insert or delete action every 100
 * ms until a touch-up or cancel clears the shared isStop flag. setInputContent must run first,
 * because it binds every view that later callbacks use.
 */
package com.welravio.note.view.inputButton;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.welravio.note.R;
import com.welravio.note.common.MyApp;
import com.welravio.note.entity.Emoji;
import com.welravio.note.view.EEditText;
import com.welravio.note.view.SwichPointView;
import com.ixlanix.core.utils.ContextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片表情按钮
 */
public class EInsertImage extends EInputButton implements
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    private ViewPager viewPager;
    private LinearLayout llPoint;
    private RadioGroup radioGroup;
    private SwichPointView spPointView;
    private ImageView deleteButton;
    /**
     * Side length of one emoji cell in pixels, set once in init from 32 dp. It fixes both the
     * column count and the pager height.
     */
    private int cloumnWidth;
    /**
     * These are only starting values. initViewPagerAdaptersAll recomputes the columns from the
     * screen width and the rows from the orientation before any page is built.
     */
    private int numColumns = 10;
    private int numRows = 5;
    /**
     * True while a long-press repeat is running. It stops a second LongKeyThread from starting,
     * and clearing it on touch-up or cancel ends the running loop.
     */
    private boolean isStop = false;
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs this view, so
     * LongKeyThread's posted actions run there rather than on the repeat thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Holds exactly one adapter per category, in the fixed order smiles, flowers, cars, bells,
     * numbers. refresh relies on this order to map rib_1..rib_5 to indexes 0..4.
     */
    private List<ViewPagerAdapter> viewPagerAdapters = new ArrayList<>();

    public EInsertImage(Context context) {
        super(context);
        init(null);
    }

    public EInsertImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EInsertImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * The styled-attribute array is obtained and always recycled in finally; the only value set
     * here is the cell size.
     */
    private void init(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.EInsertImage);

        try {
            cloumnWidth = ContextUtils.dip2px(getContext(), 32); //每个表情图标大小

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            array.recycle();
        }
    }

    /**
     * Binds the inflated panel, then builds the adapters before checking rib_1. The checked-change
     * callback calls refresh, which indexes viewPagerAdapters and creates spPointView.
     */
    public void setInputContent(FrameLayout inputContent, EditText... etContent) {
        super.setInputContent(inputContent, R.layout.e_input_insert_image,
                etContent);

        viewPager = (ViewPager) inputContent.findViewById(R.id.viewPager1);
        llPoint = (LinearLayout) inputContent.findViewById(R.id.ll_point);

        radioGroup = (RadioGroup) inputContent.findViewById(R.id.radioGroup1);
        radioGroup.setOnCheckedChangeListener(this);

        deleteButton = (ImageView) inputContent.findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(deleteOnClickListener);
        deleteButton.setOnLongClickListener(onLongClickListener);
        deleteButton.setOnTouchListener(onTouchListener);

        initViewPagerAdaptersAll();

        radioGroup.check(R.id.rib_1);

        // Registered last, because onPageSelected dereferences spPointView, and only refresh
        // creates it.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicator dot in step with the visible page of the current category.
        spPointView.selectIndex(position);
    }

    @Override
    public void onScreenOrientation(int orientation) {
        // Rebuilds every category for the new width and row count, then re-applies the category
        // that is still checked.
        initViewPagerAdaptersAll();
        refresh(radioGroup.getCheckedRadioButtonId());
    }

    /**
     * 初始化表情图片ViewPagerAdapter
     */
    private void initViewPagerAdaptersAll() {
        MyApp myApp = MyApp.class.cast(getContext().getApplicationContext());

        // Worked example: with a width of 1080 px and a cell of 96 px, (1080 − 20) / 96 = 11
        // columns.
        numColumns = (getContext().getResources().getDisplayMetrics().widthPixels - 20) / cloumnWidth;

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            numRows = 5;
        } else {
            numRows = 2;
        }

        // With 5 portrait rows and 96 px cells, the pager is 480 px tall, so exactly one page of
        // cells fits.
        viewPager.getLayoutParams().height = numRows * cloumnWidth; //ViewPager高度

        // Clearing first and then adding exactly five adapters keeps the indexes 0..4 aligned with
        // the radio buttons on every rebuild.
        viewPagerAdapters.clear();
        initViewPagerAdapters(myApp.getEmojiSmiles());
        initViewPagerAdapters(myApp.getEmojiFlowers());
        initViewPagerAdapters(myApp.getEmojiCars());
        initViewPagerAdapters(myApp.getEmojiBells());
        initViewPagerAdapters(myApp.getEmojiNumbers());
    }

    private void initViewPagerAdapters(List<Emoji> listAll) {
        // Cells per page. For example, 11 columns × 5 rows gives 55.
        int pageSize = numColumns * numRows; //每页的大小
        int length = listAll.size();
        int pageCount = length / pageSize; //分页的数量
        // This is a ceiling division. For 120 emojis and a page size of 55, 120 / 55 = 2 with a
        // remainder of 10, so 3 pages cover 0–55, 55–110 and 110–120.
        pageCount = length % pageSize == 0 ? pageCount : pageCount + 1;

        List<List<Emoji>> list = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            int startIndex = i * pageSize;
            int endIndex = (i + 1) * pageSize;

            // Only the last page can be short, so its end index is clamped to the list length.
            if (endIndex > length) {
                list.add(listAll.subList(startIndex, length));
            } else {
                list.add(listAll.subList(startIndex, endIndex));
            }
        }

        List<View> listViews = new ArrayList<>();
        for (List<Emoji> os : list) {
            // Resource ids are stored by position and run parallel to the page's Emoji list, which
            // ImageAdapter reads at the same index.
            int[] resIds = new int[os.size()]; //每页的资源定长数组
            for (int i = 0; i < os.size(); i++) {
                Emoji emoji = os.get(i);
                if (emoji != null) {
                    // Finds the drawable by the emoji's file name. getIdentifier returns 0 when no
                    // drawable has that name.
                    int resId = getResources().getIdentifier(
                            emoji.getFilename(), "drawable",
                            getContext().getPackageName()); //根据名字获取资源ID
                    resIds[i] = resId;
                } else {
                    // A null emoji gets id 0, and its cell carries a null tag, so taps on it do
                    // nothing.
                    resIds[i] = 0;
                }
            }

            //处理一页的表情图片
            GridView gridView = new GridView(getContext());
            gridView.setNumColumns(numColumns); //设置每行多少个图标
            gridView.setGravity(Gravity.CENTER);
            gridView.setAdapter(new ImageAdapter(getContext(),
                    resIds, os));
            listViews.add(gridView);
        }
        // An empty category still adds an adapter with zero pages, so the indexes of the later
        // categories do not shift.
        viewPagerAdapters.add(new ViewPagerAdapter(listViews));
    }

    /**
     * viewPager适配器
     */
    public static class ViewPagerAdapter extends PagerAdapter {

        /**
         * The pages are built up front and kept for the adapter's life. instantiateItem attaches
         * the same View each time, destroyItem detaches it, and isViewFromObject compares by
         * identity because the View itself is the page key.
         */
        private List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            if (views != null) {
                return views.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * 内部adapter
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * The count is the page's resId length, and both arrays are read by the same position.
         */
        private Context mContext;
        private int[] resIds;
        private List<Emoji> emojis;

        public ImageAdapter(Context c, int[] resIds, List<Emoji> emojis) {
            mContext = c;
            this.resIds = resIds;
            this.emojis = emojis;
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

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Listeners are attached only when a cell is inflated. A recycled convertView already
            // carries them, so only the image and tag need rebinding.
            if (convertView == null) {
                view = ContextUtils.inflateView(mContext, R.layout.e_input_item_image_btn, null);
                view.setOnClickListener(emojiOnClickListener);
                view.setOnLongClickListener(onLongClickListener);
                view.setOnTouchListener(onTouchListener);
            } else {
                view = convertView;
            }
            // A recycled cell is bound to this position too.
            ImageView imageView = ImageView.class.cast(view.findViewById(R.id.iv_pic));
            imageView.setImageResource(resIds[position]);
            // The Emoji tag is what emojiOnClickListener and LongKeyThread read to decide what to
            // insert.
            view.setTag(emojis.get(position));
            return view;
        }
    }

    /**
     * Ends any long-press repeat when the finger lifts or the gesture is cancelled. It returns
     * false so the view still handles clicks and long clicks itself.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    isStop = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    isStop = false;
                    break;
            }

            return false;
        }
    };

    /**
     * Starts the repeat only if none is running. isStop is set right after start, before the
     * thread's first check, which happens after its first 100 ms sleep.
     */
    private OnLongClickListener onLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!isStop) {
                new LongKeyThread(v).start();
                isStop = true;
            }

            return false;
        }
    };

    /**
     * Chooses the repeated action once, from the pressed view's tag. A view with an Emoji tag
     * repeats that insertion. A view without one, such as the delete button, whose tag is not set
     * here, repeats deletion in the focused editor.
     */
    class LongKeyThread extends Thread {
        private Runnable runnable;

        public LongKeyThread(final View view) {
            Emoji emoji = (Emoji) view.getTag();
            if (emoji != null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        emojiOnClickListener.onClick(view);
                    }
                };
            } else {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        EditText editText = getFocusedEditText();
                        if (editText != null) {
                            deleteOnClickListener.onClick(editText);
                        }
                    }
                };
            }
        }

        /**
         * Posts the action first and then checks the flag. Even a short long-press therefore
         * yields at least one action, and roughly one more per 100 ms until isStop is cleared.
         */
        public void run() {
            try {
                while (true) {
                    mHandler.post(runnable);
                    Thread.sleep(100);
                    if (!isStop)
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private OnClickListener deleteOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletes by sending a DEL key-down to the focused editor, so the editor's own key
            // handling decides what is removed.
            EditText editText = getFocusedEditText();
            if (editText != null) {
                editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    private OnClickListener emojiOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Emoji emoji = (Emoji) view.getTag();
            if (emoji != null) {
                EditText editText = getFocusedEditText();
                if (editText != null) {
                    // The focused editor must be an EEditText, or this cast throws.
                    EEditText.class.cast(editText).insertEmoji(emoji);
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        refresh(checkedId);
    }

    /**
     * 刷新内容
     */
    private void refresh(int checkedId) {
        // checkedId must be one of rib_1..rib_5; for any other id the adapter stays null.
        ViewPagerAdapter viewPagerAdapter = null;
        switch (checkedId) {
            case R.id.rib_1:
                viewPagerAdapter = viewPagerAdapters.get(0);
                break;
            case R.id.rib_2:
                viewPagerAdapter = viewPagerAdapters.get(1);
                break;
            case R.id.rib_3:
                viewPagerAdapter = viewPagerAdapters.get(2);
                break;
            case R.id.rib_4:
                viewPagerAdapter = viewPagerAdapters.get(3);
                break;
            case R.id.rib_5:
                viewPagerAdapter = viewPagerAdapters.get(4);
                break;
        }
        viewPager.setAdapter(viewPagerAdapter);

        // Replaces the indicator with a fresh one whose dot count equals the new adapter's page
        // count.
        llPoint.removeAllViews();
        spPointView = new SwichPointView(llPoint.getContext(),
                viewPagerAdapter.getCount(), R.drawable.swich_point_on,
                R.drawable.swich_point_off);
        llPoint.addView(spPointView);
    }
}
