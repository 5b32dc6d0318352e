package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Base of the report payloads the SDK serialises for its telemetry events.
 */
public class ReportInfo implements Serializable {
}
