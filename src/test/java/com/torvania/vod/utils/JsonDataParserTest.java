/*
 * Feeds raw reply strings to JsonDataParser.getSongInfoList, which appends the songs it parses to
 * the list passed in, and checks the SongInfo fields produced. It covers odd entries inside the
 * data array and replies that carry no song data at all.
 */
package com.torvania.vod.utils;

import static org.junit.Assert.assertEquals;

import com.torvania.vod.db.song.SongInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonDataParserTest {

    @Test
    public void songListReplyBecomesSongsWithNumbersAsTextAndMissingKeysEmpty() {
        List<SongInfo> songs = new ArrayList<>();
        // The middle entry of data is a bare string, not an object, and yields no song, so three
        // entries give two songs.
        JsonDataParser.getSongInfoList("{\"code\":0,\"result\":{\"total\":2,\"data\":["
                + "{\"id\":1024,\"name\":\"Moon\",\"singer\":\"Li\",\"karaoke_track\":1,\"movie\":null},"
                + "\"\","
                + "{\"id\":\"88\",\"name\":\"Sea\"}]}}", songs);

        assertEquals(2, songs.size());
        assertEquals("1024", songs.get(0).getSongId());
        assertEquals("Moon", songs.get(0).getSongName());
        // karaoke_track 1 comes out as the text "1" in vocal; the null movie and the absent singer
        // both come out as empty strings.
        assertEquals("1", songs.get(0).getVocal());
        assertEquals("", songs.get(0).getMovieName());
        assertEquals("88", songs.get(1).getSongId());
        assertEquals("", songs.get(1).getSingerName());
    }

    @Test
    public void replyThatIsNoJsonOrHasNoResultAddsNothing() {
        // One list collects all three calls, so a size of 0 shows none of them added anything: not
        // the HTML, not the reply without result, not the data that is a string.
        List<SongInfo> songs = new ArrayList<>();
        JsonDataParser.getSongInfoList("<html>502 Bad Gateway</html>", songs);
        JsonDataParser.getSongInfoList("{\"code\":3,\"message\":\"busy\"}", songs);
        JsonDataParser.getSongInfoList("{\"code\":0,\"result\":{\"data\":\"none\"}}", songs);
        assertEquals(0, songs.size());
    }
}
