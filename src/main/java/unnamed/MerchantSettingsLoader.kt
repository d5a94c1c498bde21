/*
 * Builds merchant settings sections entirely through SettingsSectionBuilder and adds no members of
 * its own.
 */
package unnamed

import android.content.Context
import com.talnorio.androidclient.model.merchant.MerchantData

class MerchantSettingsLoader(context: Context, merchantData: MerchantData) : SettingsSectionBuilder(
    context,
    merchantData
)
