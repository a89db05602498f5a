package com.aldemex.eba;

import static org.junit.Assert.assertEquals;

import com.aldemex.eba.acitvity.EbaMainActivity;
import com.aldemex.eba.application.EbaApplication;

import org.junit.Test;

public class LoginTest extends AppTestBase {

    @Test
    public void knownUserOpensMainScreen() throws Exception {
        EbaMainActivity main = login("zhangsan", "123456");
        assertEquals("u-1", EbaApplication.getInstance().getMuserID());
        assertEquals("c-1", EbaApplication.getInstance().getCityID());
    }
}
