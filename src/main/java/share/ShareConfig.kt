package share

/** Display settings a share layout may be given; the layouts read none yet. */
class ShareConfig
