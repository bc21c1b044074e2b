package one.gelius.android

/**
 * Отсеивает повторные отчёты: отчёт, равный предыдущему, считается эхом,
 * если перед ним не было вызова [expect].
 */
internal class EchoFilter {
    private var last: Any? = null

    private var expecting = false

    fun expect() {
        expecting = true
    }

    fun isEcho(report: Any): Boolean {
        // expect() lets exactly one following report through even if it equals the last; the flag
        // clears after any report.
        val echo = !expecting && report == last
        // An echo leaves last unchanged, so the comparison stays against the last accepted report.
        if (!echo) last = report
        expecting = false
        return echo
    }

    fun reset() {
        last = null
        expecting = false
    }
}
