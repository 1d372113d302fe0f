package com.yx.quote.domainmodel.model.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Which quote a view shows: the regular one or one of the two grey-market sources. */
@IntDef({GreyType.NONE, GreyType.PMP, GreyType.FUTU})
@Retention(RetentionPolicy.SOURCE)
public @interface GreyType {
    int NONE = 0;
    int PMP = 1;
    int FUTU = 2;
}
