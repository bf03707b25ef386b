/*
 * Shows plan listings in tabs for one operator and circle. The two codes come from the launching
 * intent, defaulting to 0 when missing, and are packed into a Bundle under "operator" and "circle"
 * for ViewAdapterPlan, which supplies the pager's pages. The tab strip is then bound to that pager
 * so its tabs follow the adapter.
 */
package com.fensalin.Batwa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.fensalin.Batwa.Adapter.ViewAdapterPlan;
import com.fensalin.Batwa.CustomViews.CustomTabLayout;

public class PlanActivity extends AppCompatActivity {
    private ViewAdapterPlan planpagerAdapter;
    private ViewPager planViewPager;
    private CustomTabLayout customTabs;
    private int operatorCode,circle_code;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        Toolbar tool = (Toolbar) findViewById(R.id.toolbar_plan);
        setSupportActionBar(tool);
        tool.setTitle("Plans");
        Intent i = getIntent();
        operatorCode = i.getIntExtra("operatorCode",0);
        circle_code = i.getIntExtra("circleCode",0);
        Bundle b = new Bundle();
        // Keys differ from the intent's: "operatorCode" and "circleCode" come in, "operator" and
        // "circle" go to the adapter.
        b.putInt("operator",operatorCode);
        b.putInt("circle",circle_code);

        planViewPager = (ViewPager) findViewById(R.id.plan_pager);
        customTabs = (CustomTabLayout) findViewById(R.id.tabs);
        planpagerAdapter = new ViewAdapterPlan(getSupportFragmentManager(),b);
        planViewPager.setAdapter(planpagerAdapter);
        // With the adapter already set on the pager, the tabs are built from its pages at this
        // call.
        customTabs.setupWithViewPager(planViewPager);




    }
}
