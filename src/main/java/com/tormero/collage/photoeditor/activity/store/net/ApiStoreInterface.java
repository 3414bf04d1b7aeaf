package com.tormero.collage.photoeditor.activity.store.net;

import com.tormero.collage.photoeditor.activity.store.model.Category;
import com.tormero.collage.photoeditor.activity.store.model.Resource;
import com.tormero.collage.photoeditor.activity.store.model.SubCategory;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The store server's three lists: resources (tabs), the categories of a resource and the
 * sub-categories of a category.
 */
public interface ApiStoreInterface {
    @GET("resource")
    Call<Resource> getResource();

    @GET("category")
    Call<Category> getCategory(@Query("resource_id") String resourceId);

    @GET("subcategory")
    Call<SubCategory> getSubCategory(@Query("category_id") String categoryId);
}
