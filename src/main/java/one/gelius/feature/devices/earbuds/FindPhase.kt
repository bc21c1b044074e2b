package one.gelius.feature.devices.earbuds

/**
 * 찾기 단계 구분.
 */
enum class FindPhase {
    /** 대기. */
    IDLE,

    /** 시작 중(SDK 응답 대기). */
    STARTING,

    /** 울리는 중 — 카운트다운 진행. */
    RINGING,
}
