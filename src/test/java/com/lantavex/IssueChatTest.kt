/*
 * Tests of the issue screen's chat, pictures, voice note and camera, checked on screen and in the
 * issue JSON the stub server stores, read through server.issueJson. The helpers depend on each
 * other: imageMenu opens the add-image popup and taps one of its entries, galleryReturnsPicture
 * answers the chooser the app has just started with a small PNG, so it must come after a step that
 * starts one, and newIssueWithPicture uses both from the dashboard. answersHeld locks the server's
 * private store for the length of a block, letting a test act while a request is still waiting for
 * its answer.
 */
package com.lantavex

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import com.google.gson.JsonParser
import com.lantavex.presentation.fragments.CameraFragment
import com.lantavex.presentation.fragments.DashboardFragment
import com.lantavex.presentation.fragments.IssueProfileNewFragment
import com.lantavex.presentation.fragments.IssuesFragment
import com.lantavex.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

class IssueChatTest : IssueScreenTest() {

    /**
     * The ContentType of each file on the issue, in the order the server lists them.
     */
    private fun files() = JsonParser.parseString(server.issueJson(issueId)).asJsonObject["Files"].asJsonArray
        .map { it.asJsonObject["ContentType"].asString }

    /** Opens the image menu (the screen's add-image button) and taps one of its entries. */
    private fun imageMenu(entry: Int) {
        activity.findViewById<View>(R.id.add_image).performClick()
        // The popup is found as the application's latest popup window; the entry is then looked up
        // in its content view.
        until("the image menu") { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(entry).performClick()
    }

    /** The gallery (the chooser the app started) hands back a picture. */
    private fun galleryReturnsPicture() {
        val file = File(activity.cacheDir, "picked.png")
        // A 64 by 48 bitmap filled with blue and written as PNG; the quality argument has no
        // effect on PNG.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, FileOutputStream(file))
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // nextStartedActivityForResult takes the pending request off the activity; it must be a
        // chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // The result is delivered for the chooser's own intent, so the activity receives it under
        // the request code it used.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** From the dashboard: the issues list's new-issue button, then a name, a priority and a picture from the gallery. */
    private fun newIssueWithPicture(name: String) {
        click(activity, R.id.issues)
        until("the issues") { topFragment(activity) is IssuesFragment }
        click(activity, R.id.toolbar_right_menu_image)
        until("the new issue") { topFragment(activity) is IssueProfileNewFragment }
        // The form's groups must have loaded before its rows can be found and filled.
        until("its form") { (topFragment(activity) as IssueProfileNewFragment).viewModel.groupList.isNotEmpty() }
        row(form, "Name").findViewById<EditText>(R.id.value_text).setText(name)
        choose("Priority", "Low")
        imageMenu(R.id.gallery_text)
        galleryReturnsPicture()
        // A picked picture is only queued, shown in the send list, and not yet uploaded.
        until("the pending image") { activity.findViewById<View>(R.id.send_recycler_view).visibility == View.VISIBLE }
    }

    @Test
    fun newIssueIsPostedAndItsPickedImageFollowsAsAComment() {
        openDashboard()
        newIssueWithPicture("Clogged drain in garage")

        activity.findViewById<View>(R.id.save_btn).performClick()
        until("back to the list") { topFragment(activity) is IssuesFragment }
        // The new issue is looked up on the server by its name; !! fails the test if no issue has
        // that name.
        val id = server.issueIdByName("Clogged drain in garage")!!
        val issue = JsonParser.parseString(server.issueJson(id)).asJsonObject
        assertEquals("Low", issue["Priority"].asJsonObject["Name"].asString)
        // The picture picked before Save is on the issue as its only file, posted after the issue
        // was created.
        assertEquals(listOf("image/png"), issue["Files"].asJsonArray.map { it.asJsonObject["ContentType"].asString })
        // A listed name has the issue number in front of it, so rows are matched by their ending.
        until("the listed issue") { rows(list(R.id.issuesRecyclerView)!!, R.id.issue_name_text).any { it!!.endsWith("Clogged drain in garage") } }
    }

    @Test
    fun chatListsSendsTextAndImagesAndRefreshes() {
        openIssue()
        activity.findViewById<View>(R.id.chat_image).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.chat_layout).visibility)
        val chat = list(R.id.chat_recycler_view)!!
        // the system comment is left out; image comments show their picture
        until("the comments") { chat.adapter!!.itemCount == 4 }
        assertEquals(View.VISIBLE, row(chat, "Photo of the leak", R.id.message_text).findViewById<View>(R.id.image).visibility)

        activity.findViewById<EditText>(R.id.chat_input).setText("Seal replaced")
        activity.findViewById<View>(R.id.chat_send_image).performClick()
        until("the text comment") { chat.adapter!!.itemCount == 5 }
        // The comment just sent carries the signed-in user's name.
        assertEquals("Alex Morgan", text(row(chat, "Seal replaced", R.id.message_text), R.id.name_text))

        activity.findViewById<View>(R.id.chat_add_image).performClick()
        galleryReturnsPicture()
        until("the pending image") { activity.findViewById<View>(R.id.send_recycler_view).visibility == View.VISIBLE }
        // Picking the picture does not upload it, so no progress dialog is showing until Send.
        assertTrue(!activity.progressDialog.isShowing)
        activity.findViewById<View>(R.id.chat_send_image).performClick()
        until("the image comment") { chat.adapter!!.itemCount == 6 }
        // Position 5 is the sixth and newest comment, the picture just sent.
        assertEquals(View.VISIBLE, chat.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.image).visibility)
        // The picture sent from the chat is now one of the issue's files, after the voice note and
        // the two earlier pictures.
        assertEquals(listOf("audio/wav", "image/png", "image/png", "image/png"), files())

        // the image menu lists the image comments
        activity.findViewById<View>(R.id.add_image).performClick()
        // One entry for each of the three image files listed above.
        assertEquals(3, popupList().adapter!!.itemCount)

        // a comment someone else posts shows at the next refresh (every 15 s)
        send("sam", "POST", "bcf/issues/$issueId/comments/upload", "--b\r\nContent-Disposition: form-data; name=\"data\"\r\n\r\n" +
            "{\"Comment\":\"New seal holds\"}\r\n--b--\r\n", mapOf("Content-Type" to "multipart/form-data; boundary=b"))
        // 20 s leaves room for one 15 s refresh and its answer.
        until("the refresh", 20000) { chat.adapter!!.itemCount == 7 }
    }

    /** Runs [step] while the server holds its answers back. */
    private fun answersHeld(step: () -> Unit) =
        synchronized(StubServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)) { step() }

    @Test
    fun leavingBeforeAnAnswerAndRefusedRequestsKeepTheAppAndThePicture() {
        var fragment = openIssue()
        // a chat picture sent, the progress closed with Back and the screen left before the answer
        activity.findViewById<View>(R.id.chat_image).performClick()
        activity.findViewById<View>(R.id.chat_add_image).performClick()
        galleryReturnsPicture()
        until("the pending image") { fragment.viewModel.offlineImages.size == 1 }
        val sent = File(fragment.viewModel.offlineImages[0].path!!)
        answersHeld {
            activity.findViewById<View>(R.id.chat_send_image).performClick()
            // Back closes the progress dialog while the upload is still held, and Cancel then
            // leaves the screen.
            activity.progressDialog.onBackPressed()
            activity.findViewById<View>(R.id.cancel_btn).performClick()
            until("the screen left") { fragment.view == null }
        }
        // Once answers flow again the upload completes after all: the screen is the dashboard and
        // the local file has been deleted.
        until("the image sent") { topFragment(activity) is DashboardFragment && !sent.exists() }
        // The picture reached the server even though its screen was gone.
        assertEquals(4, files().size)

        // the server restarts and no longer knows the session: it refuses what the form sends
        row(list(R.id.issuesRecyclerView)!!, "#1 Water leak in pump room").performClick()
        until("the issue") { topFragment(activity) is IssueProfileNewFragment }
        fragment = topFragment(activity) as IssueProfileNewFragment
        until("its form") { rows(form).contains("Asset") }
        server.stop()
        server = StubServer.start(80, "/api/")
        answersHeld {
            search("Asset")
            // The lookup is held so the progress dialog can be seen open before the server refuses
            // it.
            until("the components asked for") { activity.progressDialog.isShowing }
        }
        until("the refused components") { !activity.progressDialog.isShowing }
        row(form, "Name").findViewById<EditText>(R.id.value_text).setText("Water leak fixed")
        activity.findViewById<View>(R.id.save_btn).performClick()
        // A refused save shows the server error toast and keeps the form open.
        until("the refused save") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.error_server_message) }
        assertTrue(topFragment(activity) is IssueProfileNewFragment && !activity.progressDialog.isShowing)
        // a refused picture stays pending, its file kept
        activity.findViewById<View>(R.id.chat_image).performClick()
        activity.findViewById<View>(R.id.chat_add_image).performClick()
        galleryReturnsPicture()
        until("the pending image") { fragment.viewModel.offlineImages.size == 1 }
        activity.findViewById<View>(R.id.chat_send_image).performClick()
        until("the refused image") { !activity.progressDialog.isShowing }
        // The refused picture is still pending and its file is still on disk, so it can be sent
        // again.
        assertEquals(1, fragment.viewModel.offlineImages.size)
        assertTrue(File(fragment.viewModel.offlineImages[0].path!!).exists())
    }

    @Test
    fun voiceNoteDownloadsAndPlaysWithSeekBarAndTimes() {
        // the device's decoder: the seeded note lasts 1.5 s
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        openIssue()
        val voice = row(form, "Voice note", R.id.voice_text)
        // 1500 ms is shown as "00:01": the time counts whole seconds only.
        until("the duration") { text(voice, R.id.media_duration_text) == "00:01" }
        val play = voice.findViewById<ImageView>(R.id.voice_play_image)
        play.performClick()
        // While playing, the button shows the pause icon.
        assertEquals(R.drawable.pause_icon, shadowOf(play.drawable).createdFromResId)
        until("the playing time") { text(voice, R.id.media_current_time_text) == "00:01" }
        // The seek bar is counted in milliseconds, so one second played means a value of at least
        // 1000.
        assertTrue(voice.findViewById<SeekBar>(R.id.media_seek).progress >= 1000)
        // At the end of the note the button goes back to the play icon.
        until("the end") { shadowOf(play.drawable).createdFromResId == R.drawable.play_icon }
    }

    @Test
    fun takePhotoAsksForTheCameraAndPostsThePhoto() {
        openIssue()
        imageMenu(R.id.take_photo_text)
        val request = shadowOf(activity).lastRequestedPermission
        // Only the camera permission is asked for.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // The grant is given to the application first, then the result is handed to the activity
        // as the system would, which opens the camera.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        until("the camera") { topFragment(activity) is CameraFragment }
        click(activity, R.id.capture_btn)
        // On an existing issue the photo is posted at once, bringing the issue to four files.
        until("the photo posted") { files().size == 4 }
        assertTrue(topFragment(activity) is IssueProfileNewFragment)

        // on a new issue the photo joins the picture picked before it, and one Save posts both and leaves
        activity.findViewById<View>(R.id.cancel_btn).performClick()
        until("the dashboard") { topFragment(activity) is DashboardFragment }
        newIssueWithPicture("Cracked tile in lobby")
        imageMenu(R.id.take_photo_text)
        until("the camera") { topFragment(activity) is CameraFragment }
        click(activity, R.id.capture_btn)
        until("the form again") { topFragment(activity) is IssueProfileNewFragment }
        activity.findViewById<View>(R.id.save_btn).performClick()
        until("back to the list") { topFragment(activity) is IssuesFragment }
        val issue = JsonParser.parseString(server.issueJson(server.issueIdByName("Cracked tile in lobby")!!)).asJsonObject
        // On a new issue nothing is posted before Save; both pictures are then posted with it.
        assertEquals(listOf("image/png", "image/png"), issue["Files"].asJsonArray.map { it.asJsonObject["ContentType"].asString })
    }
}
