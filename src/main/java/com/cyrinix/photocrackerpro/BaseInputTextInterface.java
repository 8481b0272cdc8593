package com.cyrinix.photocrackerpro;

import android.widget.RelativeLayout;

import com.cyrinix.photocrackerpro.edit.utils.EditStickerTextImageView;

/**
 * 글자 입력을 위한 interface
 *
 *
 */
public interface BaseInputTextInterface {

		/**
		 * 알파바 안보이게 하기
		 *
		 */
		void hideAlphabar();

		/**
		 * 알파바 모습 창조
		 *
		 * @param alpha - 알파치
		 */
		void showAlphaSeek (float alpha);
	
		/**
		 * 현재 선택된 스티커찾기
		 *
		 */
		EditStickerTextImageView getCurrentStickerImage();

		/**
		 * 현재 선택된 스티커를 무시한다.
		 *
		 */
		void resetAllStickerActive();

		/**
		 * 스티커설정
		 *
		 */
		void setCurrentStickerImage(EditStickerTextImageView view);

		/**
		 * 글과련된 요소들이 올려질 투명한 레이아웃을 얻는다.
		 *
		 */
		RelativeLayout getParentLayout();
		
		/**
		 * 글입력을 위한 dialog 보여주기
		 *
		 */
		void openTextFragment();

		/**
		 * 커서위치 설정
		 *
		 * @param cursor
		 */
		void setCursorPosition(int cursor);

}
