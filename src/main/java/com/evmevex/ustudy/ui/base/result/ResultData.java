/*
 * Marker interface for result data; extending Serializable lets implementations be stored as
 * Serializable extras.
 */
package com.evmevex.ustudy.ui.base.result;

import java.io.Serializable;

public interface ResultData extends Serializable {
}
