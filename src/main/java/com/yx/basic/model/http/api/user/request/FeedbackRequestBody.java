package com.yx.basic.model.http.api.user.request;

import androidx.annotation.Keep;
import java.util.List;

/**
 * Write-only feedback body holding the text, a contact phone with area code, and a list of file
 * paths.
 */
@Keep
public class FeedbackRequestBody {
    private String content;
    private String areaCode;
    private String phoneNumber;
    /**
     * Stored by reference, so later changes to the caller's list show here.
     */
    private List<String> filePath;

    public void setContent(String content) {
        this.content = content;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setFilePath(List<String> filePath) {
        this.filePath = filePath;
    }
}
