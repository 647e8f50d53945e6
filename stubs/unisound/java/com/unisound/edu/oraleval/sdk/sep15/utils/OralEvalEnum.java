// Stand-in for the Unisound oral-evaluation SDK (com.unisound.edu.oraleval.sdk.sep15, a vendor SDK not
// served by any registry here): the language of the evaluation.
package com.unisound.edu.oraleval.sdk.sep15.utils;

public enum OralEvalEnum {
    OnlineCH, OnlineUS
}
