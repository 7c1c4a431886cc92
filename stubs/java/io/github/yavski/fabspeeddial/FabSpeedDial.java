package io.github.yavski.fabspeeddial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Stand-in for the fab-speed-dial library, which no registry serves. It inflates the menu named by
 * app:fabMenu and shows a "Menu" button that opens and closes a list of the menu's items, one
 * button each bearing its title. A tap on one hands that item to the listener and closes the list.
 */
public class FabSpeedDial extends LinearLayout {

    private final LinearLayout itemsLayout;
    private SimpleMenuListenerAdapter menuListener;

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
        int menuRes = attributes.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
        attributes.recycle();
        Menu menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(menuRes, menu);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        itemsLayout.setVisibility(GONE);
        addView(itemsLayout);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            Button itemButton = new Button(context);
            itemButton.setText(menuItem.getTitle());
            itemButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (menuListener != null) {
                        menuListener.onMenuItemSelected(menuItem);
                    }
                    itemsLayout.setVisibility(GONE);
                }
            });
            itemsLayout.addView(itemButton);
        }

        Button fabButton = new Button(context);
        fabButton.setText("Menu");
        fabButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                itemsLayout.setVisibility(itemsLayout.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        addView(fabButton);
    }

    public void setMenuListener(SimpleMenuListenerAdapter menuListener) {
        this.menuListener = menuListener;
    }
}
