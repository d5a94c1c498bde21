/*
 * Holds this device's process-wide terminal state: its chosen id and key, and a shared map that
 * records which device holds each of the merchant's terminal ids, kept as a JSON file on the
 * server. setup must run first, because it fills the lateinit lists, works out the key and starts
 * an asynchronous fetch of the map. A successful fetch replaces the map and runs a sync that adds
 * missing ids, drops stale ones, claims a lone id and uploads the map if anything changed.
 * saveTerminalId records this device in the map and uploads it, but no upload happens until a
 * fetch has succeeded or returned 404.
 */
package com.talnorio.androidclient.model.merchant

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway
import com.talnorio.androidclient.model.table.is404
import com.talnorio.androidclient.talnorio
import unnamed.AppSettingApi
import unnamed.DateFormats
import unnamed.DeviceInfo
import unnamed.Logger
import unnamed.MerchantImageRepository
import unnamed.logThrowable
import java.util.Date
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

object TerminalId {
    private lateinit var merchantId: String
    private var deviceId: String? = null
    private var deviceName: String? = null
    private lateinit var terminalIds: List<String>
    private lateinit var terminalKeys: List<String>
    var terminalId: String? = null
    var terminalKey: String? = null

    private var TERMINAL_DATA_FOLDER = "terminal_data"
    private var TERMINAL_DATA_FILENAME = "assigned_devices.json"

    /**
     * Sent as an RFC 1123 date with each fetch; it starts at the epoch and becomes the local time
     * after each successful upload.
     */
    private var lastModifiedDate: Date = Date(0)

    fun setup(
        merchantId: Long,
        deviceId: String,
        deviceName: String,
        terminalIds: List<String>,
        terminalKeys: List<String>,
        terminalId: String
    ) {
        this.merchantId = merchantId.toString()
        this.deviceId = deviceId
        this.deviceName = deviceName
        this.terminalIds = terminalIds
        this.terminalKeys = terminalKeys
        this.terminalId = terminalId
        // The key is looked up by index only after the lists and id are set, and the fetch reads
        // merchantId, so this order is needed.
        this.updateTerminalKey()
        this.loadTerminalData()
    }

    /**
     * Keys pair with ids by position: with ids [A, B] and keys [k1, k2], id B gives k2. If the id
     * is missing or the keys list is shorter, the old key stays.
     */
    private fun updateTerminalKey() {
        val pos = this.terminalIds.indexOf(this.terminalId)
        if (pos >= 0) {
            if (pos < terminalKeys.count()) {
                this.terminalKey = this.terminalKeys[pos]
            }
        }
    }

    private fun loadTerminalData() {
        // Without this gateway feature nothing loads, so terminalDataLoaded stays false and every
        // save fails.
        if (!PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.TerminalId)) {
            return
        }
        MerchantImageRepository.fetchTerminalData(
            this.merchantId.toLong(),
            this.TERMINAL_DATA_FOLDER,
            this.TERMINAL_DATA_FILENAME,
            DateFormats.formatRfc1123(TerminalId.lastModifiedDate),
            object : Observer<Any> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(data: Any) {
                    Logger.debug("Terminal Data load successful")
                    // The response arrives untyped, so it is turned back into JSON and parsed as a
                    // map from terminal id to assignment.
                    val jsonStr = Gson().toJson(data)
                    val typeToken = object : TypeToken<HashMap<String, TerminalIdAssignment>>() {}
                    val terminalDataMap = Gson().fromJson(jsonStr, typeToken.type) as HashMap<String, TerminalIdAssignment>
                    TerminalId.terminalData = TerminalData(terminalDataMap)
                    TerminalId.terminalDataLoaded = true
                    TerminalId.syncTerminalDataIds()
                }

                override fun onError(e: Throwable) {
                    // Not modified since this device's upload: the map it holds is still current.
                    if ((e as? HttpException)?.code() == 304 && TerminalId.terminalDataLoaded) return
                    Logger.warn("terminal data load error")
                    e.logThrowable()
                    // On failure there is no sync. Later claims still record into this empty map,
                    // which is uploaded only when the server holds no file yet.
                    TerminalId.terminalDataLoaded = e.is404()
                    TerminalId.terminalData = TerminalData(hashMapOf())
                }

                override fun onComplete() {}
            }
        )
    }

    // Reconciles the stored assignments with the merchant's terminal ids and uploads them when anything changed.
    internal fun syncTerminalDataIds() {
        // With no merchant terminal ids, no sync happens, even if the map holds entries.
        if (this.terminalIds.count() > 0) {
            if (terminalData != null) {
                val dataIds = terminalData!!.map.keys

                var changed = addTerminalIds(this.terminalIds, dataIds)
                // changed is placed last so removeTerminalIds always runs; with short-circuit
                // evaluation, putting it first would skip the removal.
                changed = removeTerminalIds(this.terminalIds, dataIds) || changed
                // The single-id check comes first so its claim still happens when changed is
                // already true.
                if (checkSingleTerminalId(this.terminalIds) || changed) {
                    saveTerminalData(null)
                }
            }
        }
    }

    private fun addTerminalIds(terminalIds: List<String>, dataIds: Set<String>): Boolean {
        // Merchant ids not yet in the map are added with an empty assignment that has no device.
        val remaining = terminalIds.filter { id -> !dataIds.contains(id) }
        if (remaining.count() > 0) {
            remaining.forEach { terminalId ->
                this.terminalData!!.map[terminalId] = TerminalIdAssignment(null, null)
            }
            return true
        }
        return false
    }

    private fun removeTerminalIds(terminalIds: List<String>, dataIds: Set<String>): Boolean {
        var removed = false
        // These are map ids that are no longer in the merchant list. If the current id is one of
        // them, id and key become empty strings, which isUnassigned treats as unassigned.
        val intersection = dataIds.filter { id -> !terminalIds.contains(id) }
        if (intersection.count() > 0) {
            removed = true
            intersection.forEach { id ->
                this.terminalData!!.map.remove(id)
                if (id == terminalId) {
                    this.terminalId = ""
                    this.terminalKey = ""
                }
            }
        }
        return removed
    }

    fun terminalIds(): List<String> {
        return this.terminalIds
    }

    private fun checkSingleTerminalId(terminalIds: List<String>): Boolean {
        // For example, the list [T7] with no current id claims T7 and returns true, which forces
        // an upload.
        if (terminalIds.size == 1) {
            val terminalId = terminalIds[0]
            if (terminalId != this.terminalId) {
                claimTerminalId(terminalId)
                return true
            }
        }
        return false
    }

    private fun claimTerminalId(terminalId: String) {
        Logger.debug("terminalID updated: $terminalId")
        this.terminalId = terminalId
        // The choice is saved as the kTerminalId setting through a queued edit in the general
        // group.
        val terminalIdSetting = AppSetting("kTerminalId", terminalId, true)
        AppSettingApi.queueEditSetting("general", terminalIdSetting)
        val deviceId = DeviceInfo.getDeviceId(talnorio.getInstance())

        val md = talnorio.getInstance().appComponent.merchantData
        var deviceName = md.deviceName
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = deviceId
        }
        // If no map exists yet, no assignment is recorded, but the id and key still change.
        this.terminalData?.map?.set(terminalId, TerminalIdAssignment(deviceId, deviceName))

        this.updateTerminalKey()
    }

    fun saveTerminalId(
        saveTerminalId: String,
        callback: ((Result<Boolean>) -> Unit)?
    ) {
        // The claim comes first so the uploaded map already names this device.
        claimTerminalId(saveTerminalId)
        saveTerminalData(callback)
    }

    private fun saveTerminalData(callback: ((Result<Boolean>) -> Unit)?) {
        // callback may be null; the sync path passes null and ignores the result.
        if (!terminalDataLoaded) {
            callback?.invoke(Result.failure(IllegalStateException("Terminal data not loaded")))
            return
        }
        val jsonStr = Gson().toJson(terminalData)
        val fileBytes = jsonStr.toByteArray()
        MerchantImageRepository.uploadFile(
            this.merchantId.toLong(),
            this.TERMINAL_DATA_FOLDER,
            this.TERMINAL_DATA_FILENAME,
            fileBytes,
            object : Function1<Result<Boolean>, Unit> {
                override fun invoke(result: Result<Boolean>) {
                    if (result.isSuccess) {
                        Logger.debug("upload terminal data success")
                        // A later fetch that sends this time can get a 304, which onError treats
                        // as current data.
                        TerminalId.lastModifiedDate = Date()
                        callback?.invoke(Result.success(true))
                    } else {
                        Logger.warn("[Error] upload terminal data: failure")
                        result.exceptionOrNull()?.logThrowable()
                        result.exceptionOrNull()?.let { callback?.invoke(Result.failure(it)) }
                    }
                }
            }
        )
    }

    fun isUnassigned(): Boolean {
        // True both for null and for the empty string set when the id is removed.
        return TextUtils.isEmpty(this.terminalId)
    }

    fun terminalIdDeviceName(terminalId: String): String? {
        // Null when the map is absent, the id is unknown or no device has claimed it.
        val da = this.terminalData?.map?.get(terminalId)
        return da?.deviceName
    }

    /**
     * Null until the first fetch finishes; after that it is replaced by whatever the fetch
     * returned.
     */
    private var terminalData: TerminalData? = null
    private var terminalDataLoaded = false
}
