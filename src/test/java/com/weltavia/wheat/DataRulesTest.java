/*
 * Checks the rules that requests and caching rest on, by calling GetPostUtil, UserDataManager,
 * AnswerDataManager, ModelUtil, WordManager and UserInfoUtils directly, with no screens built. A
 * request returns a ParseModel whose code is the HTTP status as a string and whose result is the
 * body, which ModelUtil turns into a model or null. The guest test chains its calls: the user id
 * from the first question is saved as the tourist id, and later questions, answers and notebook
 * reads are expected to belong to that guest.
 */
package com.weltavia.wheat;

import android.app.Application;

import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.GetPostUtil;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.db.WordManager;
import com.weltavia.wheat.model.AnswerDefaultNewInterfaceModel;
import com.weltavia.wheat.model.AnswerNewInterfaceModel;
import com.weltavia.wheat.model.AnswerOptionsListModel;
import com.weltavia.wheat.model.DBWordModel;
import com.weltavia.wheat.model.ErrorModel;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on: how a ParseModel carries the HTTP status and body, ModelUtil parsing, the
 * cached login, and the requests AnswerDataManager sends for a question and an answer.
 */
public class DataRulesTest extends JobTest {

    /**
     * This is Robolectric's application, shared by every call below; it is set when the test
     * instance is made.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void parseModelCarriesStatusAndBody() {
        // 200 with the body as sent
        ParseModel ok = GetPostUtil.getDataByGetLinker("http://account.karaoke.example/v1/app/1/version?old_version=1.0");
        assertEquals("200", ok.getCode());
        assertTrue(ok.getResult(), ok.getResult().contains("\"method\":\"must\""));
        // 201: a log-in
        ParseModel created = UserDataManager.login(app, "86", "13800000001", "secret123");
        assertEquals("201", created.getCode());
        // The 201 body parses as a LoginModel, and this number logs in with the nickname "Lily".
        assertEquals("Lily", ModelUtil.getModel(LoginModel.class, created.getResult(), false).getNickname());
        // 422: the user's error, its message in the body
        ParseModel refused = UserDataManager.login(app, "86", "13800000001", "wrong");
        assertEquals("422", refused.getCode());
        // On a refused log-in the result still holds the error JSON, and ErrorModel parses a
        // message that is not empty from it.
        assertFalse(ModelUtil.getModel(ErrorModel.class, refused.getResult(), false).getMessage().isEmpty());
        // 204: no body
        ParseModel sent = UserDataManager.sendSmsResetPassword(app, "13800000001", "86");
        assertEquals("204", sent.getCode());
        // A 204 gives an empty string as result, not null.
        assertEquals("", sent.getResult());
        // a request that gets no answer at all
        assertNull(GetPostUtil.getDataByGet("http://no-such-host.invalid/v1/app"));
    }

    @Test
    public void modelUtilParsesOnlyWholeModels() {
        // The unknown field "extra" is skipped, and the nested setting object is filled in.
        LoginModel m = ModelUtil.getModel(LoginModel.class,
                "{\"id\":\"7\",\"token\":\"t\",\"extra\":1,\"setting\":{\"speech_accent\":\"1\"}}", false);
        assertEquals("7", m.getId());
        assertEquals("1", m.getSetting().getSpeech_accent());
        // Empty, blank, null, non-JSON and a top-level JSON array each give null rather than an
        // exception or a half-filled model.
        assertNull(ModelUtil.getModel(LoginModel.class, "", false));
        assertNull(ModelUtil.getModel(LoginModel.class, "  ", false));
        assertNull(ModelUtil.getModel(LoginModel.class, null, false));
        assertNull(ModelUtil.getModel(LoginModel.class, "<html>error</html>", false));
        assertNull(ModelUtil.getModel(LoginModel.class, "[{\"id\":\"7\"}]", false));
    }

    @Test
    public void answeredWordsAreListedForTheirOwnUserOnly() {
        // Two users' words share category 9901, so the lookup by user 702 must return that user's
        // one word only.
        WordManager words = new WordManager(app);
        for (String user : new String[]{"701", "702"}) {
            DBWordModel word = new DBWordModel();
            word.setUser_id(user);
            word.setCat_id("9901");
            word.setWord("word of " + user);
            words.insert(word);
        }
        List<DBWordModel> mine = words.getWordListByUser("702", "9901", 1);
        assertEquals(1, mine.size());
        assertEquals("word of 702", mine.get(0).getWord());
    }

    @Test
    public void cachedLoginRules() {
        // The test starts logged out, so no login may be cached from an earlier test.
        assertFalse(UserInfoUtils.isLogin(app));
        // This second number logs in as the user nicknamed "Bob", as the nickname check below
        // shows.
        LoginModel login = ModelUtil.getModel(LoginModel.class, UserDataManager.login(app, "86", "13800000002",
                "secret123").getResult(), false);
        // Each setting is cached as a string. The checks below pin how each one reads back: "true"
        // and "1" read as true for category and auto-remove, "0" reads as false for today, "2"
        // reads as true for auto-play, and "true" for speech_accent reads as false.
        login.getSetting().setUser_show_category_name("true");
        login.getSetting().setUser_show_today_rice("0");
        login.getSetting().setSpeech_accent("true");
        login.getSetting().setAuto_remove_wrong_question("1");
        login.getSetting().setSpeech_auto_play("2");
        UserInfoUtils.saveCacheLoginUserInfo(app, login);
        assertTrue(UserInfoUtils.isLogin(app));
        assertEquals(login.getId(), UserInfoUtils.getUserID(app));
        assertEquals(login.getToken(), UserInfoUtils.getUserToken(app));
        assertEquals("Bob", UserInfoUtils.getUserNickName(app));
        assertTrue(UserInfoUtils.getUserBooleanInfo(app, UserInfoUtils.CHECK_CATEGORY));
        assertFalse(UserInfoUtils.getUserBooleanInfo(app, UserInfoUtils.CHECK_TODAY));
        assertFalse(UserInfoUtils.getUserBooleanInfo(app, UserInfoUtils.CHECK_SPEACK));
        assertTrue(UserInfoUtils.getUserBooleanInfo(app, UserInfoUtils.AUTO_DELETE_ERROR_WORD));
        assertTrue(UserInfoUtils.getUserBooleanInfo(app, UserInfoUtils.AUTO_PLAY_VOICE));
        // CHECK_DOUBLE_PLAY is never set here, yet it reads true.
        assertTrue(UserInfoUtils.getUserBooleanInfo(app, UserInfoUtils.CHECK_DOUBLE_PLAY));

        // an update goes through the cached login; a broken answer does not replace it
        UserInfoUtils.updateUserNickName(app, "Bobby");
        // The new nickname is read straight back, through the same cached login.
        assertEquals("Bobby", UserInfoUtils.getUserNickName(app));
        UserInfoUtils.saveCacheLoginUserInfo(app, "{broken");
        assertEquals(login.getId(), UserInfoUtils.getUserID(app));

        UserInfoUtils.clearCacheLoginUserInfo(app);
        assertFalse(UserInfoUtils.isLogin(app));
        // After clearing, the token reads as the empty string, not null.
        assertEquals("", UserInfoUtils.getUserToken(app));

        // the vocabulary curve cached for the user who leaves is cleared for the next one
        UserInfoUtils.saveCacheVocabularyInfo(app, "{\"vocabulary_curve_data\":[{\"date\":\"20200101\",\"vocabulary\":\"5\"}]}");
        assertNotNull(UserInfoUtils.getCacheVocabularyInfo(app));
        UserInfoUtils.clearCacheVocabularyInfo(app);
        assertNull(UserInfoUtils.getCacheVocabularyInfo(app));
    }

    @Test
    public void questionAndAnswerRequestsReachTheServerAsThisGuest() {
        // no tourist id yet: the server makes a new guest
        AnswerDefaultNewInterfaceModel first = question();
        // A new guest's user id starts with "-"; the message shown on failure is the id itself.
        assertTrue(first.getUser_id(), first.getUser_id().startsWith("-"));
        TryStartToast.saveTouristId(app, first.getUser_id());
        // today_rice is kept as an int so that a later question can show it grew after a right
        // answer.
        int rice = Integer.parseInt(first.getToday_rice());

        // the same guest asks again: the server knows it, and the question is the one it keeps
        AnswerDefaultNewInterfaceModel again = question();
        assertEquals(first.getUser_id(), again.getUser_id());
        // The question this guest is given again is the word answered next.
        String wordId = again.getQuestion().getId();

        // the right option (its id is the word's) counts for this guest
        AnswerNewInterfaceModel right = answer(again.getProgress().getCat_id(), wordId, wordId);
        assertEquals("true", right.getIs_correct());
        // A fresh question is fetched only to read today_rice, which must now be more than the
        // first value.
        assertTrue(Integer.parseInt(question().getToday_rice()) > rice);

        // a wrong option lands the word in this guest's notebook
        AnswerDefaultNewInterfaceModel next = question();
        String nextId = next.getQuestion().getId();
        String wrongOption = null;
        // Keeps the last option whose id differs from the word id. The option equal to it leaves
        // wrongOption as it was, so with options A, W, B and word W the result is B.
        for (AnswerOptionsListModel o : next.getQuestion().getOptions()) {
            wrongOption = o.getId().equals(nextId) ? wrongOption : o.getId();
        }
        assertNotNull(wrongOption);
        assertEquals("false", answer(next.getProgress().getCat_id(), nextId, wrongOption).getIs_correct());
        // Page "1" of the notebook is searched as raw JSON for the word_id.
        ParseModel notebook = AnswerDataManager.getNoteBookList(app, "1");
        assertEquals("200", notebook.getCode());
        assertTrue(notebook.getResult(), notebook.getResult().contains("\"word_id\":\"" + nextId + "\""));

        // another guest's notebook stays empty
        UserInfoUtils.saveUserInfo(app, "tourist_id", "");
        TryStartToast.saveTouristId(app, question().getUser_id());
        // The stored tourist id is compared with "-" put in front, the form the first user id had.
        assertNotEquals(first.getUser_id(), "-" + UserInfoUtils.getTOURIST_ID(app));
        assertFalse(AnswerDataManager.getNoteBookList(app, "1").getResult().contains("\"word_id\":\"" + nextId + "\""));
    }

    private AnswerDefaultNewInterfaceModel question() {
        ParseModel m = AnswerDataManager.getDefaultQuestion(app);
        // On a code other than 200 the body becomes the failure message. Otherwise the body is
        // parsed as the response model; answer works the same way.
        assertEquals(m.getResult(), "200", m.getCode());
        return ModelUtil.getModel(AnswerDefaultNewInterfaceModel.class, m.getResult(), false);
    }

    private AnswerNewInterfaceModel answer(String catId, String wordId, String optionId) {
        ParseModel m = AnswerDataManager.answerQuestion(app, catId, wordId, optionId);
        assertEquals(m.getResult(), "200", m.getCode());
        return ModelUtil.getModel(AnswerNewInterfaceModel.class, m.getResult(), false);
    }
}
