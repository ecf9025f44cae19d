// Stand-in for the Boxing media picker screen: lists the device's images (MediaStore) and returns the checked ones.
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;

public class BoxingActivity extends Activity {
    private final ArrayList<BaseMedia> mMedias = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists only images from external storage, newest first, with no album or camera entry as
        // the Boxing picker offers.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (c != null && c.moveToNext()) {
            ImageMedia media = new ImageMedia(c.getString(0), c.getString(1));
            media.setSize(c.getLong(2));
            mMedias.add(media);
        }
        if (c != null) {
            c.close();
        }
        final int max = getIntent().getIntExtra("maxCount", 9);
        // A plain one-column list, with a blue background on checked rows, takes the place of the
        // Boxing thumbnail grid.
        final ListView list = new ListView(this);
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<BaseMedia>(this, 0, mMedias) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = (ImageView) convertView;
                if (img == null) {
                    img = new ImageView(getContext());
                    img.setPadding(12, 12, 12, 12);
                    StateListDrawable bg = new StateListDrawable();
                    bg.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(Color.BLUE));
                    img.setBackground(bg);
                }
                BoxingMediaLoader.getInstance().getLoader().displayThumbnail(img, getItem(position).getPath(), 240, 240);
                return img;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (list.getCheckedItemCount() > max) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
            }
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            ArrayList<BaseMedia> picked = new ArrayList<>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < mMedias.size(); i++) {
                if (checked.get(i)) {
                    picked.add(mMedias.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, picked));
            finish();
        });
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        box.addView(ok);
        setContentView(box);
    }
}
