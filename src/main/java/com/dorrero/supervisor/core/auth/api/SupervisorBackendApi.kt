/*
 * Declares the supervisor app's HTTP contract as a Retrofit interface. Each suspend method maps to
 * one backend endpoint, sends its arguments as a JSON body, path segments or query parameters, and
 * returns the decoded envelope DTO. Every method except login, refresh and appVersion takes the
 * Authorization header value from the caller. A token obtained through login or refresh must
 * therefore be kept elsewhere and passed in on each call. Several resources have both read and
 * write endpoints; the writes return either a generic mutation envelope or the updated resource.
 */
package com.dorrero.supervisor.core.auth.api

import com.dorrero.supervisor.core.auth.dto.AssignShiftRequestDto
import com.dorrero.supervisor.core.auth.dto.BootstrapEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.BreachActionRequestDto
import com.dorrero.supervisor.core.auth.dto.ChangePasswordRequestDto
import com.dorrero.supervisor.core.auth.dto.CriticalAlertsEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.CurrentUserEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.DailyAnalysisReportEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.DailyAnalysisReportRequestDto
import com.dorrero.supervisor.core.auth.dto.DarReviewRequestDto
import com.dorrero.supervisor.core.auth.dto.DarStatusUpdateRequestDto
import com.dorrero.supervisor.core.auth.dto.DeviceRegistrationEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.DeviceRegistrationRequestDto
import com.dorrero.supervisor.core.auth.dto.IncidentActionRequestDto
import com.dorrero.supervisor.core.auth.dto.IncidentStatusUpdateRequestDto
import com.dorrero.supervisor.core.auth.dto.LoginEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.LoginRequestDto
import com.dorrero.supervisor.core.auth.dto.MutationEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.RefreshRequestDto
import com.dorrero.supervisor.core.auth.dto.SupervisorBreachAlertEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.SupervisorDarEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.SupervisorIncidentActionRequestDto
import com.dorrero.supervisor.core.auth.dto.SupervisorIncidentEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.SupervisorLivePatrolEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.SupervisorPatrolExceptionReviewRequestDto
import com.dorrero.supervisor.core.auth.dto.SupervisorPatrolsEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.SupervisorShiftEnvelopeDto
import com.dorrero.supervisor.core.auth.dto.SupervisorShiftsEnvelopeDto
import com.dorrero.supervisor.core.update.AppVersionEnvelopeDto
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves them against the configured base URL, which
 * must end with a slash. Because these are suspend functions returning the body type, a non-2xx
 * response surfaces as an HttpException at the call site rather than as a value.
 */
interface SupervisorBackendApi {
    /**
     * Sent without an Authorization header because no token exists yet. It returns the same
     * LoginEnvelopeDto type as refresh, so one code path can store the tokens from either call.
     */
    @POST("api/v1/auth/login")
    suspend fun login(
        @Body request: LoginRequestDto,
    ): LoginEnvelopeDto

    /**
     * Also unauthenticated: the refresh credential travels inside the request body.
     */
    @POST("api/v1/auth/refresh")
    suspend fun refresh(
        @Body request: RefreshRequestDto,
    ): LoginEnvelopeDto

    /**
     * The authorization string is sent exactly as given, so the caller must supply the full header
     * value, including any scheme prefix.
     */
    @GET("api/v1/auth/me")
    suspend fun me(
        @Header("Authorization") authorization: String,
    ): CurrentUserEnvelopeDto

    /**
     * Returns the current-user envelope rather than a mutation result, so the caller can update
     * its cached user from the response.
     */
    @POST("api/v1/auth/change-password")
    suspend fun changePassword(
        @Header("Authorization") authorization: String,
        @Body request: ChangePasswordRequestDto,
    ): CurrentUserEnvelopeDto

    @GET("api/v1/supervisor-app/bootstrap")
    suspend fun bootstrap(
        @Header("Authorization") authorization: String,
    ): BootstrapEnvelopeDto

    @GET("api/v1/supervisor-app/critical-alerts")
    suspend fun criticalAlerts(
        @Header("Authorization") authorization: String,
    ): CriticalAlertsEnvelopeDto

    /**
     * Needs no token; both arguments go into the query string, for example versionCode 42 becomes
     * version_code=42.
     */
    @GET("api/v1/app-version")
    suspend fun appVersion(
        @Query("app") app: String,
        @Query("version_code") versionCode: Int,
    ): AppVersionEnvelopeDto

    @POST("api/v1/supervisor-app/devices")
    suspend fun registerDevice(
        @Header("Authorization") authorization: String,
        @Body request: DeviceRegistrationRequestDto,
    ): DeviceRegistrationEnvelopeDto

    /**
     * Has no body, so the only thing the server receives from the client is the authorization
     * value. It must therefore run while that token is still held.
     */
    @POST("api/v1/supervisor-app/devices/logout")
    suspend fun unregisterDevice(
        @Header("Authorization") authorization: String,
    ): DeviceRegistrationEnvelopeDto

    /**
     * The breach number fills the path segment, and Retrofit percent-encodes it so that it stays a
     * single segment. This PATCH returns only a generic mutation envelope, while the
     * supervisor-app alert endpoints below take the same BreachActionRequestDto and return the
     * updated alert.
     */
    @PATCH("api/v1/breaches/{breach_number}")
    suspend fun updateBreach(
        @Header("Authorization") authorization: String,
        @Path("breach_number") breachNumber: String,
        @Body request: BreachActionRequestDto,
    ): MutationEnvelopeDto

    @GET("api/v1/supervisor-app/dar/{dar_number}")
    suspend fun getDarReport(
        @Header("Authorization") authorization: String,
        @Path("dar_number") darNumber: String,
    ): SupervisorDarEnvelopeDto

    @PATCH("api/v1/dar/{dar_number}")
    suspend fun updateDarStatus(
        @Header("Authorization") authorization: String,
        @Path("dar_number") darNumber: String,
        @Body request: DarStatusUpdateRequestDto,
    ): MutationEnvelopeDto

    @POST("api/v1/dar/{dar_number}/reviews")
    suspend fun createDarReview(
        @Header("Authorization") authorization: String,
        @Path("dar_number") darNumber: String,
        @Body request: DarReviewRequestDto,
    ): MutationEnvelopeDto

    /**
     * Incident changes use two route families. These api/v1/incidents calls return a generic
     * mutation envelope, while the supervisor-app acknowledge and resolve calls return the updated
     * incident.
     */
    @POST("api/v1/incidents/{incident_number}/actions")
    suspend fun createIncidentAction(
        @Header("Authorization") authorization: String,
        @Path("incident_number") incidentNumber: String,
        @Body request: IncidentActionRequestDto,
    ): MutationEnvelopeDto

    @PATCH("api/v1/incidents/{incident_number}")
    suspend fun updateIncidentStatus(
        @Header("Authorization") authorization: String,
        @Path("incident_number") incidentNumber: String,
        @Body request: IncidentStatusUpdateRequestDto,
    ): MutationEnvelopeDto

    @GET("api/v1/supervisor-app/incidents/{incident_number}")
    suspend fun getIncident(
        @Header("Authorization") authorization: String,
        @Path("incident_number") incidentNumber: String,
    ): SupervisorIncidentEnvelopeDto

    @POST("api/v1/supervisor-app/incidents/{incident_number}/acknowledge")
    suspend fun acknowledgeIncident(
        @Header("Authorization") authorization: String,
        @Path("incident_number") incidentNumber: String,
        @Body request: SupervisorIncidentActionRequestDto,
    ): SupervisorIncidentEnvelopeDto

    @POST("api/v1/supervisor-app/incidents/{incident_number}/resolve")
    suspend fun resolveIncident(
        @Header("Authorization") authorization: String,
        @Path("incident_number") incidentNumber: String,
        @Body request: SupervisorIncidentActionRequestDto,
    ): SupervisorIncidentEnvelopeDto

    @POST("api/v1/supervisor-app/alerts/{breach_number}/acknowledge")
    suspend fun acknowledgeAlert(
        @Header("Authorization") authorization: String,
        @Path("breach_number") breachNumber: String,
        @Body request: BreachActionRequestDto,
    ): SupervisorBreachAlertEnvelopeDto

    @POST("api/v1/supervisor-app/alerts/{breach_number}/resolve")
    suspend fun resolveAlert(
        @Header("Authorization") authorization: String,
        @Path("breach_number") breachNumber: String,
        @Body request: BreachActionRequestDto,
    ): SupervisorBreachAlertEnvelopeDto

    @POST("api/v1/supervisor-app/alerts/{breach_number}/escalate")
    suspend fun escalateAlert(
        @Header("Authorization") authorization: String,
        @Path("breach_number") breachNumber: String,
        @Body request: BreachActionRequestDto,
    ): SupervisorBreachAlertEnvelopeDto

    @GET("api/v1/supervisor-app/patrol-runs")
    suspend fun listActivePatrols(
        @Header("Authorization") authorization: String,
    ): SupervisorPatrolsEnvelopeDto

    @GET("api/v1/supervisor-app/patrol-runs/{run_number}/live")
    suspend fun getLivePatrol(
        @Header("Authorization") authorization: String,
        @Path("run_number") runNumber: String,
    ): SupervisorLivePatrolEnvelopeDto

    /**
     * Approve and reject differ only in the final path segment. Both fill two path values and
     * return the live patrol envelope, so the caller can redraw the run from the response without
     * calling getLivePatrol again.
     */
    @POST("api/v1/supervisor-app/patrol-runs/{run_number}/exceptions/{exception_number}/approve")
    suspend fun approvePatrolCheckpointException(
        @Header("Authorization") authorization: String,
        @Path("run_number") runNumber: String,
        @Path("exception_number") exceptionNumber: String,
        @Body request: SupervisorPatrolExceptionReviewRequestDto,
    ): SupervisorLivePatrolEnvelopeDto

    @POST("api/v1/supervisor-app/patrol-runs/{run_number}/exceptions/{exception_number}/reject")
    suspend fun rejectPatrolCheckpointException(
        @Header("Authorization") authorization: String,
        @Path("run_number") runNumber: String,
        @Path("exception_number") exceptionNumber: String,
        @Body request: SupervisorPatrolExceptionReviewRequestDto,
    ): SupervisorLivePatrolEnvelopeDto

    /**
     * Retrofit omits a query parameter whose value is null, so calling with the default sends no
     * date parameter at all.
     */
    @GET("api/v1/supervisor-app/shifts")
    suspend fun listShifts(
        @Header("Authorization") authorization: String,
        @Query("date") date: String? = null,
    ): SupervisorShiftsEnvelopeDto

    @POST("api/v1/supervisor-app/shifts/assign")
    suspend fun assignShift(
        @Header("Authorization") authorization: String,
        @Body request: AssignShiftRequestDto,
    ): SupervisorShiftEnvelopeDto

    /**
     * This GET and the following POST share the draft path: the GET takes a site code and
     * reporting date as query values, and the POST sends edits as a body. Publish takes the same
     * request type, so one DTO carries the report from draft to publication.
     */
    @GET("api/v1/supervisor-app/daily-reports/draft")
    suspend fun prepareDailyAnalysisReport(
        @Header("Authorization") authorization: String,
        @Query("site_code") siteCode: String,
        @Query("reporting_date") reportingDate: String,
    ): DailyAnalysisReportEnvelopeDto

    @POST("api/v1/supervisor-app/daily-reports/draft")
    suspend fun saveDailyAnalysisReportDraft(
        @Header("Authorization") authorization: String,
        @Body request: DailyAnalysisReportRequestDto,
    ): DailyAnalysisReportEnvelopeDto

    @POST("api/v1/supervisor-app/daily-reports/publish")
    suspend fun publishDailyAnalysisReport(
        @Header("Authorization") authorization: String,
        @Body request: DailyAnalysisReportRequestDto,
    ): DailyAnalysisReportEnvelopeDto
}
