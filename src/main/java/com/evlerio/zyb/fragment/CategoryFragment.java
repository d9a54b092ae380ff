/*
 * Shows a three-tab category browser backed by a local category database. On the first view
 * creation it reads the top-level entries once into a shared list, then fills one ListView with
 * the current tab's entries. The mechanism tab shows every top-level entry of type 1, while the
 * company and merchant tabs show the single entry whose name equals a string resource. Before an
 * entry is handed to a fresh CategoryAdapter, its child entries are loaded by its code. A click
 * first resets all three tabs, then highlights the clicked one and sets the matching divider
 * pattern.
 */
package com.evlerio.zyb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.zyb.BaseFragment;
import com.evlerio.zyb.R;
import com.evlerio.zyb.adapter.CategoryAdapter;
import com.evlerio.zyb.bean.Categories;
import com.evlerio.zyb.bean.Category;
import com.evlerio.zyb.db.CategoryDataBase;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across view recreations, so the inflated layout and the lists loaded into it are reused
     * instead of being rebuilt.
     */
    private View rootView;
    private LinearLayout llMechanism, llCompany, llMerchant;
    private TextView tvMechanism, tvCompany, tvMerchant;
    private View viewMechanism, viewCompany, viewMerchant;
    private Activity activity;
    private CategoryDataBase db;
    /**
     * Filled once by initCategoriesData; both tab loaders pick entries from it and attach child
     * lists to these same objects, so those child lists stay on them between tab switches.
     */
    private ArrayList<Categories> categories;
    private ArrayList<Categories> companies;
    private ArrayList<Categories> mechanisms;
    private ListView lvDetail;
    /**
     * Dividers between and below the tabs; each setClick*ViewVisible method hides the ones beside
     * the selected tab.
     */
    private View vMechanism, vCompany, vMerchant, vMerchantBottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation and initView run only the first time; later calls return the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category, container,
                    false);
            initView();
        } else {
            // A view can have only one parent, so the cached root is detached from its old
            // container; adding it again while still attached would throw IllegalStateException.
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 初始化数据
     */
    private void initView() {
        activity = getActivity();
        db = CategoryDataBase.getCategoryDataBase(activity);
        categories = new ArrayList<Categories>();
        companies = new ArrayList<Categories>();
        mechanisms = new ArrayList<Categories>();
        // 实例化控件
        llCompany = (LinearLayout) rootView
                .findViewById(R.id.ll_category_company);
        tvCompany = (TextView) rootView.findViewById(R.id.tv_category_company);
        viewCompany = rootView.findViewById(R.id.view_category_company);
        llCompany.setOnClickListener(this);
        tvCompany.setOnClickListener(this);

        llMechanism = (LinearLayout) rootView
                .findViewById(R.id.ll_category_mechanism);
        tvMechanism = (TextView) rootView
                .findViewById(R.id.tv_category_mechanism);
        viewMechanism = rootView.findViewById(R.id.view_category_mechanism);
        llMechanism.setOnClickListener(this);
        tvMechanism.setOnClickListener(this);

        llMerchant = (LinearLayout) rootView
                .findViewById(R.id.ll_category_merchant);
        tvMerchant = (TextView) rootView.findViewById(R.id.tv_category_merchant);
        viewMerchant = rootView.findViewById(R.id.view_category_merchant);
        llMerchant.setOnClickListener(this);
        tvMerchant.setOnClickListener(this);

        vMechanism = rootView.findViewById(R.id.v_category_mechanism_divider);
        vCompany = rootView.findViewById(R.id.v_category_company_divider);
        vMerchant = rootView.findViewById(R.id.v_category_merchant_divider);
        vMerchantBottom = rootView.findViewById(R.id.v_categroy_merchant_bottom);

        lvDetail = (ListView) rootView
                .findViewById(R.id.lv_category_detail);
        // The mechanism tab starts as the selection: its divider pattern is set here and its data
        // loaded below.
        setClickMechanismViewVisible();


        // Must run before getMechanismsData, which scans the top-level list this fills.
        initCategoriesData();
        getMechanismsData();
    }

    /**
     * Each of these three methods sets all four dividers, so the result does not depend on which
     * tab was selected before.
     */
    private void setClickMechanismViewVisible() {
        vMechanism.setVisibility(View.INVISIBLE);
        vCompany.setVisibility(View.VISIBLE);
        vMerchant.setVisibility(View.VISIBLE);
        vMerchantBottom.setVisibility(View.INVISIBLE);
    }

    private void setClickCompanyViewVisible() {
        vMechanism.setVisibility(View.VISIBLE);
        vCompany.setVisibility(View.INVISIBLE);
        vMerchant.setVisibility(View.VISIBLE);
        vMerchantBottom.setVisibility(View.INVISIBLE);
    }

    private void setClickMerchantViewVisible() {
        vMechanism.setVisibility(View.VISIBLE);
        vCompany.setVisibility(View.VISIBLE);
        vMerchant.setVisibility(View.INVISIBLE);
        vMerchantBottom.setVisibility(View.VISIBLE);
    }

    /**
     * 从db获取一级List
     */
    private void initCategoriesData() {
        // Each Category's code, name and type is copied into a Categories object, which can also
        // hold child entries.
        ArrayList<Category> cList = db.findCodes();
        for (Category c : cList) {
            Categories cs = new Categories();
            cs.setCode(c.getCode());
            cs.setName(c.getName());
            cs.setType(c.getType());
            categories.add(cs);
        }
    }

    @Override
    public void onClick(View v) {
        // Every tab is reset first, so only the clicked tab stays emphasised.
        initTvColorAndView();
        switch (v.getId()) {
            // The row and its label share one case, so a click on either selects the same tab.
            case R.id.ll_category_mechanism:
            case R.id.tv_category_mechanism:
                tvMechanism.setTextColor(getResources()
                        .getColor(R.color.emphasize_color));
                viewMechanism.setVisibility(View.VISIBLE);
                tvMechanism.setBackgroundColor(getResources().getColor(
                        R.color.outbody_top_color));
                setClickMechanismViewVisible();
                getMechanismsData();
                break;
            case R.id.ll_category_company:
            case R.id.tv_category_company:
                tvCompany.setTextColor(getResources().getColor(
                        R.color.emphasize_color));
                viewCompany.setVisibility(View.VISIBLE);
                tvCompany.setBackgroundColor(getResources().getColor(
                        R.color.outbody_top_color));
                setClickCompanyViewVisible();
                // The entry is found by its display name, so the name stored in the database must
                // equal this resource text exactly.
                getCompaniesData(getString(R.string.company_01));
                break;
            case R.id.ll_category_merchant:
            case R.id.tv_category_merchant:
                tvMerchant.setTextColor(getResources().getColor(
                        R.color.emphasize_color));
                viewMerchant.setVisibility(View.VISIBLE);
                tvMerchant.setBackgroundColor(getResources().getColor(
                        R.color.outbody_top_color));
                setClickMerchantViewVisible();
                getCompaniesData(getString(R.string.merchant));
                break;
            default:
                break;
        }
    }

    /**
     * 获取公司和商户
     */
    private void getCompaniesData(String name) {
        // Linear search that stops at the first entry with a matching name; if several entries
        // share the name, the first wins.
        companies.clear();
        Categories cs = null;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getName().equals(name)) {
                cs = categories.get(i);
                break;
            }
        }
        // Children are fetched again on every click and replace any earlier list on the shared
        // entry.
        ArrayList<Category> cList = db.findCategoryByCode(cs.getCode());
        cs.setCategories(cList);
        // The list holds exactly one entry, so the ListView shows a single group.
        companies.add(cs);
        CategoryAdapter adapter = new CategoryAdapter(activity, companies);
        adapter.refresh(companies);
        lvDetail.setAdapter(adapter);
    }

    /**
     * 获取机构的数据，先从大list中查出机构，再去查小list
     */
    private void getMechanismsData() {
        mechanisms.clear();
        for (int i = 0; i < categories.size(); i++) {
            // Type 1 selects the mechanism entries. For example, with top-level entries of types
            // 1, 2 and 1, the first and third are shown in their original order, each with
            // children fetched by its own code.
            if (categories.get(i).getType() == 1) {
                Categories cs = categories.get(i);
                ArrayList<Category> cList = db.findCategoryByCode(cs.getCode());
                cs.setCategories(cList);
                mechanisms.add(cs);
            }
        }
        // A new adapter is built on every load and replaces the previous one on the ListView.
        CategoryAdapter adapter = new CategoryAdapter(activity, mechanisms);
        adapter.refresh(mechanisms);
        lvDetail.setAdapter(adapter);
    }

    /**
     * 初始化标题栏及视图
     */
    private void initTvColorAndView() {
        // All title colours, markers, backgrounds and the four dividers go back to the unselected
        // state; the caller then re-shows the dividers for the chosen tab through its
        // setClick*ViewVisible call.
        tvCompany.setTextColor(getResources()
                .getColor(R.color.site_detail_text));
        tvMechanism.setTextColor(getResources().getColor(
                R.color.site_detail_text));
        tvMerchant.setTextColor(getResources()
                .getColor(R.color.site_detail_text));
        viewCompany.setVisibility(View.INVISIBLE);
        viewMechanism.setVisibility(View.INVISIBLE);
        viewMerchant.setVisibility(View.INVISIBLE);

        tvCompany.setBackgroundColor(getResources().getColor(R.color.white));
        tvMechanism.setBackgroundColor(getResources().getColor(R.color.white));
        tvMerchant.setBackgroundColor(getResources().getColor(R.color.white));

        vMechanism.setVisibility(View.INVISIBLE);
        vCompany.setVisibility(View.INVISIBLE);
        vMerchant.setVisibility(View.INVISIBLE);
        vMerchantBottom.setVisibility(View.INVISIBLE);
    }

}
