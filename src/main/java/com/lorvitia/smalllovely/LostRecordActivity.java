/*
 * Lists the lost-location records read from the app database. When one is tapped, it hands that
 * record to GoogleLostMap through its static currentLocation field and closes.
 */
package com.lorvitia.smalllovely;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorvitia.smalllovely.adapter.LostRecordListItemAdapter;
import com.lorvitia.smalllovely.bean.LostLoactionBean;

import java.util.List;

public class LostRecordActivity extends BaseActivity {

    private ListView lv_lost_record;
    private LostRecordListItemAdapter listItemAdapter;
    private List<LostLoactionBean> lostLoactionList;
    private Button title_bar_left_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_record);
        MyApplication application = (MyApplication) getApplication();
        // Records are read once at creation, so entries stored while this screen is open do not
        // appear.
        lostLoactionList = application.mDbFactory.selectAllLocation();
        initView();


    }

    private void initView() {
        title_bar_left_btn = (Button) findViewById(R.id.title_bar_left_btn);
        lv_lost_record = (ListView) findViewById(R.id.lv_lost_record);
        title_bar_left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        listItemAdapter = new LostRecordListItemAdapter(this);
        lv_lost_record.setAdapter(listItemAdapter);
        listItemAdapter.update(lostLoactionList);
        lv_lost_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards against a null list or a position past its end; in those cases the screen
                // still closes without changing the selection.
                if (lostLoactionList != null && lostLoactionList.size() > position) {
                    GoogleLostMap.currentLocation = lostLoactionList.get(position);
                }
                // Closes after every tap, whether or not a record was handed over.
                finish();
            }
        });
    }
}
