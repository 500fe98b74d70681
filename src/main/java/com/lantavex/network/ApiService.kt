/*
 * Declares the app's HTTP endpoints as a Retrofit interface, relative to BASE_URL, with bodies
 * converted by Gson. Most methods take a per-call header map and return a Call that the caller
 * must execute or enqueue; postIssueAwait instead suspends and returns the parsed body. The
 * companion object builds a working instance through ApiService(), and init must have stored an
 * Application first, because invoke reads it. Every request passes through the interceptors added
 * in invoke, in the order they were added.
 */
package com.lantavex.network

import android.app.Application
import androidx.core.content.ContextCompat
import com.lantavex.models.User
import com.lantavex.models.responses.asset.Asset
import com.lantavex.models.responses.auth.LoginResponse
import com.lantavex.models.responses.errors.ErrorResponse
import com.lantavex.models.responses.issuegroup.Group
import com.lantavex.models.responses.issues.Category
import com.lantavex.models.responses.issues.Comment
import com.lantavex.models.responses.issues.FieldTypeList
import com.lantavex.models.responses.issues.Issue
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.models.responses.issues.Location
import com.lantavex.models.responses.issues.NewIssue
import com.lantavex.models.responses.issues.Priority
import com.lantavex.models.responses.issues.Space
import com.lantavex.models.responses.issues.Status
import com.lantavex.models.responses.project.Project
import com.lantavex.models.responses.types.Type
import com.lantavex.models.responses.workspaces.WorkSpace
import com.lantavex.network.interceptors.AuthInterceptorImpl
import com.lantavex.network.interceptors.ChangeableBaseUrlInterceptor
import com.lantavex.util.BASE_URL
import com.lantavex.util.TIME_OUT
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

interface ApiService {
    @GET
    fun testNewServer(
        @HeaderMap headers: Map<String, String>,
        @Url baseUrl: String
    ): Call<ErrorResponse>

    /**
     * Sends the five credentials as a form-encoded body to "token", and the LoginResponse comes
     * back through the returned Call.
     */
    @FormUrlEncoded
    @POST("token")
    fun authenticateUser(
        @Field("client_id") client_id: String,
        @Field("client_secret") client_secret: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("grant_type") grant_type: String
    ): Call<LoginResponse>

    @GET("clients")
    fun getWorkSpaces(
        @HeaderMap headers: Map<String, String>
    ): Call<WorkSpace>

    @GET("clientprojects")
    fun getProjects(
        @HeaderMap headers: Map<String, String>
    ): Call<Project>

    @GET("issues")
    fun getIssues(
        @HeaderMap headers: Map<String, String>
    ): Call<Issue>

    @GET("recentuserdata/project/issues")
    fun getRecentIssues(
        @HeaderMap headers: Map<String, String>
    ): Call<Issue>

    @GET("issues/{id}")
    fun getIssue(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: String
    ): Call<IssueItem>

    @GET("documents")
    fun getDocuments(
        @HeaderMap headers: Map<String, String>
    ): Call<Any>

    @GET("files/common/{fileId}/download")
    @Streaming
    fun downloadFile(
        @HeaderMap headers: Map<String, String>,
        @Path("fileId") fileId: String
    ): Call<ResponseBody>

    @GET("bcf/issues/{issueId}/comments")
    fun getIssueComments(
        @HeaderMap headers: Map<String, String>,
        @Path("issueId") id: String
    ): Call<List<Comment>>

    /**
     * This method and the two after it post to the same upload path and differ only in how many
     * file parts follow the comment part.
     */
    @Multipart
    @POST("bcf/issues/{issueId}/comments/upload")
    fun postIssueComment(
        @HeaderMap headers: Map<String, String>,
        @Path("issueId") id: String,
        @Part comment: MultipartBody.Part
    ) : Call<Unit>

    @Multipart
    @POST("bcf/issues/{issueId}/comments/upload")
    fun postIssueCommentImage(
        @HeaderMap headers: Map<String, String>,
        @Path("issueId") id: String,
        @Part comment: MultipartBody.Part,
        @Part file: MultipartBody.Part
    ) : Call<Unit>

    /**
     * Each element of the array is sent as its own part, so an empty array sends only the comment.
     */
    @Multipart
    @POST("bcf/issues/{issueId}/comments/upload")
    fun postIssueCommentImages(
        @HeaderMap headers: Map<String, String>,
        @Path("issueId") id: String,
        @Part comment: MultipartBody.Part,
        @Part file: Array<MultipartBody.Part>
    ) : Call<Unit>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("issues")
    fun postIssue(
        @HeaderMap headers: Map<String, String>,
        @Body issueObject: JsonObject
    ) : Call<NewIssue>

    /**
     * Same request as postIssue, but as a suspend function: a non-2xx response throws Retrofit's
     * HttpException instead of returning a value.
     */
    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("issues")
    suspend fun postIssueAwait(
        @HeaderMap headers: Map<String, String>,
        @Body issueObject: JsonObject
    ) : NewIssue


    @Headers("Content-Type: application/json; charset=utf-8")
    @PUT("issues/{id}")
    fun putIssue(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: String,
        @Body issueObject: JsonObject
    ) : Call<Unit>

    @GET("statuses")
    fun getStatuses(
        @HeaderMap headers: Map<String, String>
    ) : Call<List<Status>>

    @GET("issues/priorities")
    fun getPriorities(
        @HeaderMap headers: Map<String, String>
    ) : Call<List<Priority>>

    @GET("locations")
    fun getSpaces(
        @HeaderMap headers: Map<String, String>
    ) : Call<List<Space>>

    @GET("locations/tree")
    fun getLocations(
        @HeaderMap headers: Map<String, String>
    ) : Call<List<Location>>

    @GET("users")
    fun getUsers(
        @HeaderMap headers: Map<String, String>
    ) : Call<List<User>>

    /**
     * Takes no header map, so this request carries only the headers that the interceptors add.
     */
    @GET("currentuser")
    fun getCurrentUser(
    ) : Call<User>

    @GET("issues/types")
    fun getCategories(
        @HeaderMap headers: Map<String, String>
    ) : Call<List<Category>>

    @GET("issue/groups")
    fun getIssueGroups(
        @HeaderMap headers: Map<String, String>
    ) : Call<List<Group>>

    @GET("issue/categories/{categoryId}/groups")
    fun getCategoryGroups(
        @HeaderMap headers: Map<String, String>,
        @Path("categoryId") id: String
    ) : Call<List<Group>>

    @GET("customfields/types/{typeId}")
    fun getFieldTypes(
        @HeaderMap headers: Map<String, String>,
        @Path("typeId") id: String
    ) : Call<FieldTypeList>

    @GET("recentuserdata/project/types")
    fun getRecentTypes(
        @HeaderMap headers: Map<String, String>
    ) : Call<Type>

    @GET("assets")
    fun getAssets(
        @HeaderMap headers: Map<String, String>
    ) : Call<List<Asset>>


    /**
     * Holds the Application that invoke needs to reach a Context and the main-thread executor.
     */
    companion object {
        // Stays uninitialized until init runs, so calling invoke first throws
        // UninitializedPropertyAccessException.
        private lateinit var application: Application
        // Builds a new OkHttp client and Retrofit instance on every call, so callers should keep
        // the returned service rather than call ApiService() per request.
        operator fun invoke(): ApiService {
            val interceptor = HttpLoggingInterceptor()
            // Request and response bodies carry passwords, client secrets and tokens, so only the request line is logged
            interceptor.level = HttpLoggingInterceptor.Level.BASIC
            // OkHttp runs application interceptors in the order they are added, so the base-URL
            // interceptor sees each request before the logger and the auth interceptor do.
            val okHttpBuilder = OkHttpClient.Builder().addInterceptor(ChangeableBaseUrlInterceptor())
                .addInterceptor(interceptor)


            // TIME_OUT is read as milliseconds and applied to connect, read and write separately,
            // so one slow request can take up to about three times that long in total.
            val okHttpClient = okHttpBuilder
                .addInterceptor(AuthInterceptorImpl(application.applicationContext))
                .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                .build()
            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(okHttpClient)
                // Callbacks touch views, so they run on the main thread on any host.
                .callbackExecutor(ContextCompat.getMainExecutor(application))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }

        // Must run once, for example from Application.onCreate, before the first ApiService()
        // call.
        fun init(application: Application) {
            this.application = application
        }
    }
}
