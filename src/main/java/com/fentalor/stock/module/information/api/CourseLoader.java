/*
 * Requests the course categories, and the courses of one category, from the course server. Each
 * method passes the Retrofit call through BaseLoader's observe and returns the resulting
 * Observable of BaseResponse.
 */
package com.fentalor.stock.module.information.api;

import com.fentalor.stock.module.information.bean.CourseCategory;
import com.fentalor.stock.module.information.bean.CourseList;
import com.yx.basic.model.http.engine.base.BaseLoader;
import com.yx.basic.model.http.engine.base.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

/** The courses: their categories and the courses of a category. */
public class CourseLoader extends BaseLoader<CourseLoader.CourseService> {

    public Observable<BaseResponse<CourseCategory>> requestCourseCategory() {
        return observe(mBaseServices.requestCourseCategory());
    }

    /** The courses of a category and sub-category ("0" or null for all). */
    public Observable<BaseResponse<CourseList>> requestCourseList(String primaryCategoryId, String secondaryCategoryId) {
        // Retrofit leaves a null @Query value out of the URL, so a null id sends no filter for
        // that level.
        return observe(mBaseServices.requestCourseList(primaryCategoryId, secondaryCategoryId));
    }

    /**
     * The Retrofit interface that backs mBaseServices. Every call carries the Domain-Name header
     * quote_info_center and an absolute path.
     */
    interface CourseService {
        @Headers("Domain-Name: quote_info_center")
        @GET("/course-server/api/v1/category")
        Observable<BaseResponse<CourseCategory>> requestCourseCategory();

        @Headers("Domain-Name: quote_info_center")
        @GET("/course-server/api/v1/list")
        Observable<BaseResponse<CourseList>> requestCourseList(@Query("primary_category_id") String primaryCategoryId,
                                                              @Query("secondary_category_id") String secondaryCategoryId);
    }
}
