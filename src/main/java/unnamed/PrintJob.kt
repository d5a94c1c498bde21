/*
 * Holds one print request: the target printer, an optional payload and job type, an id and an
 * attempt counter. Equality and hashing use printer, payload, type and id but not attempts, so
 * retrying a job keeps its identity in sets and maps.
 */
package unnamed

import kotlin.random.Random

class PrintJob @JvmOverloads constructor(val printerInfo: PrinterInfo, val data: Any? = null,
                                         val type: JobType? = null,
                                         val id: Long = random.nextLong(1000)) {

    var attempts = 0

    enum class JobType {
        Print, OpenCashDrawer,
    }

    companion object {

        private val random: Random by lazy { Random(System.currentTimeMillis()) }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is PrintJob)
            return false
        val otherJob = other as PrintJob?
        return printerInfo == otherJob?.printerInfo && data == otherJob?.data && type == otherJob?.type && id == otherJob?.id
    }

    override fun hashCode(): Int {
        var result = printerInfo.hashCode()
        // The Kotlin hashCode extension on a nullable value gives 0 for null, so a job without
        // data or type still hashes.
        result = 31 * result + data.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + java.lang.Long.valueOf(id).hashCode()
        return result
    }

    override fun toString(): String {
        return "PrintJob [id=$id type=$type printerInfo=$printerInfo data=$data]"
    }
}
