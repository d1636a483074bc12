package com.bridetra.platform.single.pay.page;

import android.view.View;

import java.util.LinkedList;

/**
 * <p>Description: 视图栈(后进先出)</p>
 */
public class ViewStack {

    /**
     * The head of the list is the top of the stack, because push adds at the front and
     * pollFirstView removes from the front.
     */
    private LinkedList<View> views = new LinkedList<View>();

    public View getFirstView(){
        if(!views.isEmpty()){
            return views.getFirst();
        }
        return null;
    }

    public View getLastView(){
        if(!views.isEmpty()){
            return views.getLast();
        }
        return null;
    }

    public View pollFirstView(){
        if(!views.isEmpty()){
            return views.removeFirst();
        }
        return null;
    }

    /**
     * Returns true whenever the stack is non-empty and the view is non-null, even if the view was
     * not in the stack.
     */
    public boolean removeView(View view){
        if(views.isEmpty() || view == null){
            return false;
        }
        views.remove(view);
        return true;
    }

    public boolean isEmpty(){
        return views.isEmpty();
    }

    /**
     * Null views are dropped silently, so size() counts only real views.
     */
    public void push(View item){
        if(item != null){
            views.addFirst(item);
        }
    }

    public void clear(){
        views.clear();
    }

    public int size(){
        return views.size();
    }
    
    /**
     * Matches on the tag's string form, so a null tag argument throws once a view with a non-null
     * tag is reached.
     */
    public View findByTag(String tag){
       
    	for (int i=0;i<views.size();i++) {
			if (views.get(i).getTag()!=null&&tag.equals(views.get(i).getTag().toString())) {
				return views.get(i);
			}
		}
    	return null;
    }
    /**
     * Looks the view up by tag as findByTag does. A miss gives -1, so this returns 0; a hit at
     * position i returns i+1.
     */
    public int  indexOfView(String tag){
    	return views.indexOf(findByTag(tag))+1;
    }

    /**
     * Pops the views above the given one, so that it is on top; false when it is not in the stack.
     */
    public boolean popTo(View view) {
        if (view == null || !views.contains(view)) {
            return false;
        }
        while (views.getFirst() != view) {
            views.removeFirst();
        }
        return true;
    }
}
