/*
 * Splits a full emoji list into pages. The Builder collects rows, columns, delete-button
 * placement, the list and an optional listener. build() works out the page count and fills the
 * inherited pageEntityList with one EmojiPageEntity per page, each holding a slice of the list.
 * The constructor then copies the builder settings into the new set.
 */
package com.renlario.im.vo.emoji;

import com.torvalio.widget.emojikeyboard.interfaces.OnPageInstantiateListener;

import java.util.List;

public class EmojiPageSetEntity<T> extends PageSetEntity<EmojiPageEntity> {
   private int mRows;//几行
   private int mColumns;//几列
   private EmojiPageEntity.DEL_BTN_STATUS mStatus;//删除按钮在每页的位置
   private List<T> mEmojiList;//Emoji表情的集合

   public EmojiPageSetEntity(Builder builder) {
      super(builder);
      mRows = builder.rows;
      mColumns = builder.columns;
      mStatus = builder.status;
      mEmojiList = builder.emojiList;
   }

   public int getRows() {
      return mRows;
   }

   public int getColumns() {
      return mColumns;
   }

   public EmojiPageEntity.DEL_BTN_STATUS getDelBtnStatus() {
      return mStatus;
   }

   public List<T> getEmojiList() {
      return mEmojiList;
   }

   public static class Builder<T> extends PageSetEntity.Builder {
      protected int rows;
      protected int columns;
      /**
       * Defaults to GONE, so unless setDelBtnStatus is called, every grid cell holds an emoji.
       */
      protected EmojiPageEntity.DEL_BTN_STATUS status = EmojiPageEntity.DEL_BTN_STATUS.GONE;
      protected List<T> emojiList;
      protected OnPageInstantiateListener listener;

      public Builder setRows(int rows) {
         this.rows = rows;
         return this;
      }

      public Builder setColumns(int columns) {
         this.columns = columns;
         return this;
      }

      public Builder setDelBtnStatus(EmojiPageEntity.DEL_BTN_STATUS status) {
         this.status = status;
         return this;
      }

      public Builder setEmojiList(List<T> emojiList) {
         this.emojiList = emojiList;
         return this;
      }

      public Builder setOnPageInstantiateListener(OnPageInstantiateListener listener) {
         this.listener = listener;
         return this;
      }

      @Override
      public EmojiPageSetEntity<T> build() {
         // setEmojiList must be called before build(), because size() is called on the list here.
         int emojis = emojiList.size();//表情数量
         //根据是否显示删除按钮计算每页表情的数量
         int itemsPerPage = status.isShow() ? rows * columns - 1 : rows * columns;
         //根据表情数量以及每页表情数量计算表情的页数
         pageCount = (int) Math.ceil(emojis * 1.0 / itemsPerPage);
         /*
            初始化每页表情视图的配置
         */
         int start = 0;
         // Example: with 21 emojis, 3 rows, 7 columns and the button shown, 20 emojis fit per page
         // and ceil(21/20) gives 2 pages. The first page covers indexes 0 to 20 (exclusive). Then
         // start becomes 20 and end becomes 40, which is capped to 21, so the second page holds
         // only index 20.
         int end = itemsPerPage > emojis ? emojis : itemsPerPage;
         // Clearing first lets the same builder call build() again without adding duplicate pages.
         if (!pageEntityList.isEmpty()) {
            pageEntityList.clear();
         }
         // An empty emoji list gives a page count of 0, so the loop never runs and no pages are
         // produced.
         for (int i = 0; i < pageCount; i++) {
            EmojiPageEntity entity = new EmojiPageEntity();
            entity.setRows(rows);
            entity.setColumns(columns);
            entity.setDelBtnStatus(status);
            // subList returns a view backed by emojiList, so each page shares storage with the
            // source list instead of holding its own copy.
            entity.setEmojiList(emojiList.subList(start, end));
            entity.setOnPageInstantiateListener(listener);
            pageEntityList.add(entity);

            start = (i + 1) * itemsPerPage;
            end = start + itemsPerPage;

            if (end >= emojis) {
               end = emojis;
            }
         }
         return new EmojiPageSetEntity<>(this);
      }
   }
}
