package com.example

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.data.model.FtpServer
import com.example.data.repository.saveFtpServer
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Drives the FTP tab against a real FTP server that the test starts on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class FtpScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Created in startFtpServer and stopped in stopFtpServer, so each test gets its own server.
     */
    private lateinit var ftpServer: org.apache.ftpserver.FtpServer
    /**
     * The port the server really bound; it stays zero until startFtpServer reads it back from the
     * listener.
     */
    private var port = 0
    /**
     * 8044 bytes: the first four are the characters of "RIFF" and the rest are zero. The same
     * bytes back both WAV files, so a download can be compared byte for byte.
     */
    private val song = ByteArray(44 + 8000) { if (it < 4) "RIFF"[it].code.toByte() else 0 }
    private val dao get() = rule.app.repository.dao

    @Before
    fun startFtpServer() {
        val root = Files.createTempDirectory("ftp-root").toFile()
        File(root, "song.wav").writeBytes(song)
        File(root, "notes.txt").writeText("not audio")
        File(root, "albums").mkdir()
        File(root, "albums/track.wav").writeBytes(song)
        val factory = FtpServerFactory()
        // Port 0 lets the system choose a free port, which is why the real one is read from the
        // listener only after start.
        factory.addListener("default", ListenerFactory().apply { serverAddress = "127.0.0.1"; port = 0 }.createListener())
        factory.userManager = PropertiesUserManagerFactory().createUserManager().apply {
            // The user's home directory is the temp root, so the paths the app asks for resolve
            // under it.
            save(BaseUser().apply { name = "tester"; password = "secret"; homeDirectory = root.absolutePath })
        }
        ftpServer = factory.createServer()
        ftpServer.start()
        port = factory.listeners.getValue("default").port
        rule.openTab("FTP Cloud")
    }

    @After
    fun stopFtpServer() = ftpServer.stop()

    private fun server(name: String, port: Int) = FtpServer(name = name, host = "127.0.0.1", port = port, username = "tester", password = "secret")

    private fun store(vararg servers: FtpServer) = runBlocking { servers.forEach { rule.app.repository.saveFtpServer(it) } }

    /**
     * Finds a text field by its label text, clears it and then types, so the field's default
     * content does not stay in front of the new text.
     */
    private fun type(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().apply { performTextClearance(); performTextInput(text) }

    @Test
    fun addedServerIsSavedAndListed() {
        type("Name", "Local NAS")
        type("Host", "127.0.0.1")
        type("Port", port.toString())
        type("User Name", "tester")
        type("Password", "secret")
        rule.onNodeWithText("Save Server").performScrollTo().performClick()
        rule.waitForText("127.0.0.1:$port • User: tester")
        val saved = runBlocking { dao.getAllFtpServers().first() }.single()
        // Copying the saved id into the expected value compares every other field with what was
        // typed.
        assertEquals(server("Local NAS", port).copy(id = saved.id), saved)
    }

    @Test
    fun testingReportsSuccessAndFailure() {
        // This port was free when the socket bound it and is closed again once use returns, so it
        // gives a connection that fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        store(server("Closed", closedPort), server("Local NAS", port))
        rule.waitForText("Local NAS")
        // Index 1 is Local NAS only while the list keeps the order in which the servers were
        // stored.
        rule.onAllNodesWithContentDescription("Test Connection")[1].performClick()
        rule.eventually { ShadowToast.getTextOfLatestToast() == "FTP connection successful to 127.0.0.1:$port" }
        rule.onAllNodesWithContentDescription("Test Connection")[0].performClick()
        rule.eventually { ShadowToast.getTextOfLatestToast()?.startsWith("FTP connection failed") == true }
    }

    @Test
    fun browsingOpensFoldersGoesUpAndStoresTheListing() {
        store(server("Local NAS", port))
        rule.waitForText("Local NAS")
        rule.onNodeWithText("Local NAS").performClick()
        rule.waitForText("song.wav")
        rule.onNodeWithText("notes.txt").assertExists()
        rule.onNodeWithText("albums").performClick()
        rule.waitForText("track.wav")
        rule.onNodeWithText("song.wav").assertDoesNotExist()
        rule.onNodeWithContentDescription("Up").performClick()
        rule.waitForText("song.wav")
        val stored = runBlocking { dao.getAllFtpServers().first() }.single()
        assertTrue(stored.lastConnected > 0)
        // After Up, the last listing is the root. There song.wav is the one audio file, while
        // notes.txt and the albums folder are not counted, which gives 1.
        assertEquals(1, stored.lastKnownSongCount)
    }

    @Test
    fun missingFolderIsReportedNotListedInItsPlace() {
        // /gone does not exist under the server root.
        store(server("Local NAS", port).copy(remotePath = "/gone"))
        rule.waitForText("Local NAS")
        rule.onNodeWithText("Local NAS").performClick()
        rule.eventually { ShadowToast.getTextOfLatestToast()?.startsWith("Failed to list files on FTP") == true }
        rule.onNodeWithText("song.wav").assertDoesNotExist()
    }

    @Test
    fun downloadedAudioJoinsTheLibraryAndPlays() {
        givenTracksLast(5_000)
        store(server("Local NAS", port))
        rule.waitForText("Local NAS")
        rule.onNodeWithText("Local NAS").performClick()
        rule.waitForText("song.wav")
        rule.onNodeWithText("song.wav").performClick()
        rule.eventually { rule.storedTracks().any { it.isFtp } }
        val track = rule.storedTracks().single { it.isFtp }
        // The title is the file name without its extension, the format is the upper-cased
        // extension, and the size is the 8044 bytes written.
        assertEquals(listOf("song", "WAV", song.size.toLong()), listOf(track.title, track.format, track.size))
        assertTrue(File(track.path).readBytes().contentEquals(song))
        rule.eventually { rule.app.playerEngine.playbackState.value.currentTrack?.id == track.id }
    }
}
