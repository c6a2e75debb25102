/*
 * Supplies pages to a pager. Subclasses give the page count and say whether a view belongs to the
 * object that instantiateItem returned. Each ViewGroup overload casts its container to View and
 * forwards to the View overload, so a subclass may override either form. The View forms of
 * instantiateItem and destroyItem throw unless overridden. Data changes reach registered observers
 * through one shared DataSetObservable.
 */
package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    /**
     * Holds the observers added through registerObserver; notifyDataSetChanged reaches all of
     * them.
     */
    private DataSetObservable observable = new DataSetObservable();
    
    public abstract int getCount();
    
    public abstract boolean isViewFromObject(View view, Object object);
    
    public float getPageWidth(int position) {
        // By default every page takes a width factor of 1.
        return 1.f;
    }
    
    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }
    
    public void startUpdate(View container) {}
    
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }
    
    public Object instantiateItem(View container, int position) {
        // Thrown only when neither the ViewGroup overload nor this View overload is overridden.
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }
    
    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }
    
    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }
    
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }
    
    public void setPrimaryItem(View container, int position, Object object) {}
    
    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }
    
    public void finishUpdate(View container) {}
    
    public Parcelable saveState() {
        // Null means the adapter has no state of its own to save.
        return null;
    }
    
    public void restoreState(Parcelable state, ClassLoader loader) {}
    
    public int getItemPosition(Object object) {
        return -1;
    }
    
    public void notifyDataSetChanged() {
        // DataSetObservable calls onChanged on each registered observer.
        observable.notifyChanged();
    }
    
    public void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }
    
    public void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
    
    public View getItemView(int position) {
        return null;
    }
    
}
