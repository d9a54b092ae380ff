package org.kymjs.kjframe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.kymjs.kjframe.ui.BindView;

import java.lang.reflect.Field;

/**
 * Stand-in for KJFrame's KJActivity (not served by Maven Central): only the members this app calls.
 * onCreate runs setRootView(), then fills every @BindView field by findViewById (sending the clicks
 * of click = true views to widgetClick), then initData(), then initWidget().
 */
public abstract class KJActivity extends FragmentActivity {

    private final View.OnClickListener widgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            widgetClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootView();
        bindViews();
        initData();
        initWidget();
    }

    /** Sets the content view (and whatever must be ready before the views are bound). */
    public abstract void setRootView();

    /** Prepares the screen's data; runs after the views are bound. */
    public void initData() {
    }

    /** Sets up the bound views; runs after initData. */
    public void initWidget() {
    }

    /** Receives the clicks of the @BindView(click = true) views. */
    public void widgetClick(View v) {
    }

    /** Fills the @BindView fields of this class and its superclasses below KJActivity. */
    private void bindViews() {
        for (Class<?> c = getClass(); c != null && c != KJActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                View view = findViewById(bind.id());
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("cannot bind " + field, e);
                }
                if (bind.click() && view != null) {
                    view.setOnClickListener(widgetClickListener);
                }
            }
        }
    }
}
