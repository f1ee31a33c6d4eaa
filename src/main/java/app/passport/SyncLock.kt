package app.passport

/** A plain monitor object to synchronize on. */
class SyncLock
