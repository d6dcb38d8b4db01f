/*
 * Turns the title icon dialog's inputs into a Bundle for ImprovedFolderManager.editTitleIcon,
 * choosing between a custom icon and a chapter page. The dialog is dismissed in every case,
 * including invalid input and errors.
 */
package dev.renronex.redm.manager

import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.TextInputEditText
import dev.renronex.redm.manager.listeners.MultiOperationsListener

class ImprovedFolderManagerPreviewClickListener(
    private val manager: ImprovedFolderManager,
    private val chapterInput: TextInputEditText,
    private val titleChapterInput: TextInputEditText,
    private val titlePageInput: TextInputEditText,
    private val customSwitch: MaterialSwitch,
    private val pageOffset: Int,
    private val titleIndex: Int,
    private val listener: MultiOperationsListener,
) : View.OnClickListener {
    override fun onClick(view: View) {
        try {
            // toInt throws on empty or non-numeric text; the catch below logs it and no edit is
            // made.
            val chapter = chapterInput.text.toString().toInt()
            // The title fields count as 0 when empty or not a number; a custom icon does not use them.
            val titleChapter = titleChapterInput.text.toString().toIntOrNull() ?: 0
            val titlePage = titlePageInput.text.toString().toIntOrNull() ?: 0
            val customIcon = customSwitch.isChecked
            // Nothing is edited unless the chapter is positive and either custom mode is on or
            // both title fields are positive.
            if (chapter > 0 && ((titleChapter > 0 && titlePage > 0) || customIcon)) {
                val bundle = Bundle()
                // Page indexes add pageOffset and become zero-based: 5 with an offset of 2 gives
                // 6.
                bundle.putInt("chapterPreviewPage", chapter + pageOffset - 1)
                if (customIcon) {
                    bundle.putBoolean("isPreviewCustom", true)
                } else {
                    bundle.putBoolean("isPreviewCustom", false)
                    // The chapter index is zero-based, so chapter 1 is sent as 0.
                    bundle.putInt("titlePreviewChapter", titleChapter - 1)
                    bundle.putInt("titlePreviewPage", titlePage + pageOffset - 1)
                }

                ImprovedFolderManager.editTitleIcon(titleIndex, bundle, listener)
            }
        } catch (e: Exception) {
            Log.e("FolderManager", "ImprovedFolderManager#editTitleIcon() throws error", e)
        }
        manager.titleIconEditDialog.dismiss()
    }
}
