/*
 * Binds one gift-card action row by choosing an icon and a title from the cell's entry mode. Items
 * that are not gift-card action cells get only the base holder's binding.
 */
package com.talnorio.androidclient.ui.giftcards

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talnorio.androidclient.R
import unnamed.DataItem
import unnamed.DataItemHolder
import unnamed.EntryMode
import unnamed.GiftCardActionCell

class GiftCardEntryDataView(itemView: View) : DataItemHolder(itemView) {
  override fun setDataItem(dataItem: DataItem?) {
    super.setDataItem(dataItem)

    // Other item types share this holder type and are left after the base binding.
    if (dataItem !is GiftCardActionCell) {
      return
    }

    val giftCardImageView = itemView.findViewById<ImageView>(R.id.gift_card_action_cell_image_view)
    val giftCardTextView = itemView.findViewById<TextView>(R.id.gift_card_action_cell_text_view)

    // Both ids are overwritten in every branch below, so zero is never passed to setImageResource
    // or setText.
    var titleName = 0
    var imagePath = 0

    when (dataItem.actionType) {
      EntryMode.Swipe -> {
        imagePath = R.drawable.card_swipe_icon_blue
        titleName = R.string.Swipe
      }
      EntryMode.Scan -> {
        imagePath = R.drawable.barcode_blue
        titleName = R.string.Scan
      }
      EntryMode.ManualEntry -> {
        imagePath = R.drawable.manual_entry_icon_blue
        titleName = R.string.ManualCardEntry
      }
      EntryMode.EGift -> {
        imagePath = R.drawable.mail_icon_bue
        titleName = R.string.SendEGift
      }
      else -> {
        imagePath = R.drawable.delete_blue
        titleName = R.string.Error
      }
    }

    giftCardImageView.setImageResource(imagePath)

    giftCardTextView.setText(titleName)
  }
}
