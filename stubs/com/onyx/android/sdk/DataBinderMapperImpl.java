// Stand-in for the data binding mapper of the Onyx e-ink device SDK (com.onyx.android.sdk, not
// served). None of the SDK's layouts is part of this build, so no layout id or tag maps to a binding.
// Written from the project's caller (eink/DataBinderMapperImpl.collectDependencies).
package com.onyx.android.sdk;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
