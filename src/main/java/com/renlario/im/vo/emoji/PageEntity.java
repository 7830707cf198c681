/*
 * Base page model that holds a root view and an optional instantiation listener. It is also a
 * listener itself: instantiateItem forwards to the registered listener, passing this page, or
 * returns the stored root view when no listener is set.
 */
package com.renlario.im.vo.emoji;

import android.view.View;
import android.view.ViewGroup;

import com.torvalio.widget.emojikeyboard.interfaces.OnPageInstantiateListener;

/**
 * 表情页面实体、指示器或者其他实体在这基础上进行扩展
 */
public class PageEntity<T extends PageEntity> implements OnPageInstantiateListener<T> {
   protected View mRoot;
   protected OnPageInstantiateListener mListener;

   public void setOnPageInstantiateListener(OnPageInstantiateListener listener) {
      mListener = listener;
   }

   public void setRootView(View v) {
      mRoot = v;
   }

   public View getRootView() {
      return mRoot;
   }

   public PageEntity() {
   }

   public PageEntity(View rootView) {
      mRoot = rootView;
   }

   @Override
   public View instantiateItem(ViewGroup container, int position, T pageEntity) {
      if (mListener != null) {
         return mListener.instantiateItem(container, position, this);
      } else {
         // Returns null when no root view was supplied through the constructor or setRootView.
         return getRootView();
      }
   }
}
