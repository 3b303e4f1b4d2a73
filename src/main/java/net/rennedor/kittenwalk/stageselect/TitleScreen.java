/*
 * Runs the title screen: a 3D scene with a kitten walking in a loop, drawn under a 2D layer with
 * the logo, two menu buttons, description labels, footer links and a full-screen fade overlay. The
 * constructor loads the scene and every texture, then starts a 250 ms fade of the overlay from
 * opaque to clear. The owner is expected to call update and then render once per frame. update
 * turns a touch into either a button press, which fades the overlay back in and then returns a
 * screen code, or a yes/no box whose answer is handled after it closes.
 */
package net.rennedor.kittenwalk.stageselect;

import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.rennedor.kittenwalk.KittenWalkData;
import net.rennedor.kittenwalk.MessageBox;
import net.rennedor.kittenwalk.InputBuffer;
import net.rennedor.kittenwalk.SaveData;
import net.rennedor.opengl.GLHelper;
import net.rennedor.opengl.GLImages;
import net.rennedor.opengl.GLTexture;
import net.rennedor.three.Instance;
import net.rennedor.three.Three;

public class TitleScreen {
	/**
	 * Keys under which textures are registered in GLImages. The same key is used to acquire, look
	 * up and release a texture, so renaming one means changing every use.
	 */
	private final String titleFadeImage = "タイトル_フェード"; //$NON-NLS-1$
	private final String studioLogoImage = "タイトル_SnowWindロゴ"; //$NON-NLS-1$
	private final String twitterImage = "タイトル_Twitter"; //$NON-NLS-1$
	private final String twitterHashtagImage = "タイトル_Twitterハッシュタグ"; //$NON-NLS-1$
	private final String logoBackgroundImage = "タイトル_ロゴ背景"; //$NON-NLS-1$
	private final String catImage = "タイトル_子猫"; //$NON-NLS-1$
	private final String noImage = "タイトル_の"; //$NON-NLS-1$
	private final String sanpoImage = "タイトル_さんぽ"; //$NON-NLS-1$
	private final String stageSelectButtonImage = "タイトル_ボタンすてせれ"; //$NON-NLS-1$
	private final String stageSelectButtonPushedImage = "タイトル_ボタンすてせれ押下"; //$NON-NLS-1$
	private final String readyButtonImage = "タイトル_ボタンじゅんび"; //$NON-NLS-1$
	private final String readyButtonPushedImage = "タイトル_ボタンじゅんび押下"; //$NON-NLS-1$
	private final String stageSelectDescImage = "タイトル_説明ステージセレクト"; //$NON-NLS-1$
	private final String statusDescImage = "タイトル_説明ステータス"; //$NON-NLS-1$
	private final String officialSiteDescImage = "タイトル_説明公式サイト"; //$NON-NLS-1$
	private final String twitterDescImage = "タイトル_説明Twitter"; //$NON-NLS-1$
	private final String warningFadeImage = "タイトル_課金チェック警告フェード"; //$NON-NLS-1$
	private final String warningPartImage = "タイトル_課金チェック警告分"; //$NON-NLS-1$

	private final int stateIdle = 0;
	private final int stateActive = 1;
	private final int stateDone = 2;

	private final byte phaseIdle = 0;
	private final byte phaseActive = 1;
	private final byte phaseDone = 2;
	
	private Activity activity = null;
	
	private boolean released = false;
	/**
	 * -1 marks that update has not run yet. The first call leaves frameDelta at 0 and may show the
	 * welcome tip.
	 */
	private long lastFrameTime = -1;
	/**
	 * Milliseconds since the previous update, capped at 100 so a stalled frame cannot jump the
	 * kitten or its motion forward by a large step.
	 */
	private long frameDelta = 0;
	
	/**
	 * 0 is none, 1 is stage select and 2 is ready. Once it is non-zero, touches are ignored and
	 * the pushed image is drawn until the fade ends.
	 */
	private int pressedButton = 0;
	
	/**
	 * 1 is the official site and 2 is the tweet link. It records which footer item opened the
	 * confirmation box, so the answer can be acted on after the box has closed.
	 */
	private byte selectedMenu = 0;

	Three scene = new Three();
	
	Instance catModel = null;
	long walkTime = 0;
	
	/**
	 * startTime and fadeEndTime bound the current fade of the overlay, and fadeEndTime 0 means no
	 * fade is running. The start values fade from alpha 1 to 0, and a button press switches them
	 * to 0 to 1.
	 */
	private long startTime = 0;
	private long fadeEndTime = 0;
	private float fadeStartAlpha = 1.0f;
	private float fadeEndAlpha = 0.0f;
	
	public TitleScreen(Activity activity) {
		this.activity = activity;

		MessageBox.hide();

		scene.load(activity, "title.tmd"); //$NON-NLS-1$
		scene.upload();

		// Takes the first instance of the kitten body and loops its walk motion. update moves and
		// animates this instance, and render aims the camera at it.
		catModel = scene.findBody("子猫").getInstance(0); //$NON-NLS-1$
		catModel.setMotion("walk", true); //$NON-NLS-1$

		// Footer items and buttons start dimmed at 0.75. The studio logo and Twitter icon are
		// raised to full colour while their confirmation box is open.
		GLImages.loadTextureRepeat(activity, studioLogoImage, "rennedor.png", true).setColor(0.75f, 0.75f, 0.75f, 0.75f); //$NON-NLS-1$
		GLImages.loadTextureRepeat(activity, twitterImage, "twitter.png", true).setColor(0.75f, 0.75f, 0.75f, 0.75f); //$NON-NLS-1$
		GLImages.loadTextureRepeat(activity, logoBackgroundImage, "title_logo_back.png", true); //$NON-NLS-1$
		GLImages.loadTextureRepeat(activity, catImage, "title_koneko.png", true); //$NON-NLS-1$
		GLImages.loadTextureRepeat(activity, noImage, "title_no.png", true); //$NON-NLS-1$
		GLImages.loadTextureRepeat(activity, sanpoImage, "title_sanpo.png", true); //$NON-NLS-1$
		GLImages.loadTextureRepeat(activity, stageSelectButtonImage, "button_stageselect.png", true).setColor(0.75f, 0.75f, 0.75f, 0.75f); //$NON-NLS-1$
		GLImages.loadTextureRepeat(activity, stageSelectButtonPushedImage, "button_stageselect_push.png", true).setColor(0.75f, 0.75f, 0.75f, 0.75f); //$NON-NLS-1$
		GLImages.loadTextureRepeat(activity, readyButtonImage, "button_ready.png", true).setColor(0.75f, 0.75f, 0.75f, 0.75f); //$NON-NLS-1$
		GLImages.loadTextureRepeat(activity, readyButtonPushedImage, "button_ready_push.png", true).setColor(0.75f, 0.75f, 0.75f, 0.75f); //$NON-NLS-1$

		// The width is the measured width of "Tweet" at size 24 plus one pixel, so the text drawn
		// later fits. This width also sets the Twitter hit area and the position of the Twitter
		// label.
		GLImages.acquireCustomTexture(twitterHashtagImage, (int)GLHelper.measureTextWidth("Tweet", true, 0, 24) + 1, 32, GL10.GL_LINEAR, GL10.GL_LINEAR).setColor(0.75f); //$NON-NLS-1$
		GLImages.acquireCustomTexture(stageSelectDescImage, 200, 80, GL10.GL_LINEAR, GL10.GL_LINEAR);
		GLImages.acquireCustomTexture(statusDescImage, 200, 80, GL10.GL_LINEAR, GL10.GL_LINEAR);
		GLImages.acquireCustomTexture(officialSiteDescImage, 170, 25, GL10.GL_LINEAR, GL10.GL_LINEAR);
		GLImages.acquireCustomTexture(twitterDescImage, 200, 25, GL10.GL_LINEAR, GL10.GL_LINEAR);
		GLImages.acquireCustomTexture(warningPartImage, 500, 75, GL10.GL_LINEAR, GL10.GL_LINEAR);
		
		// Must follow the acquire calls above, because drawDescriptions looks up each of these
		// textures by key.
		drawDescriptions();
		
		// Runs after warningPartImage exists, because the warning band's height is taken from it.
		// No fade texture exists yet, so the overlay starts at alpha 1.
		recreateFadeImage();
		
		startTime = System.currentTimeMillis();
		fadeEndTime = startTime + 250;
	}
	
	/**
	 * Each texture is cleared, drawn into and then uploaded. The same sequence runs
	 * from resume.
	 */
	private void drawDescriptions() {
		GLTexture texture = GLImages.getTexture(twitterHashtagImage).getTexture();
		texture.clearBitmap();
		texture.drawText("Tweet", 0, texture.getImageHeight() / 2, 0xFFFFFFFF, 0xFF225599, 24, 8); //$NON-NLS-1$
		texture.upload();
		
		texture = GLImages.getTexture(stageSelectDescImage).getTexture();
		texture.clearBitmap();
		texture.drawText("おさんぽする\n場所を選ぶ！", texture.getImageWidth() / 2, 0, 0xFFFFFFFF, 0xFF8888FF, 0xFF000000, 2, 22, 5); //$NON-NLS-1$
		texture.drawText("▼", texture.getImageWidth() / 2, texture.getImageHeight(), 0xFFFF8844, 0xFFFFFFFF, 0xFF880000, 2, 22, 17); //$NON-NLS-1$
		texture.upload();
		
		texture = GLImages.getTexture(statusDescImage).getTexture();
		texture.clearBitmap();
		texture.drawText("持って行くもの\nとかの準備をする！", texture.getImageWidth() / 2, 0, 0xFFFFFFFF, 0xFF8888FF, 0xFF000000, 2, 22, 5); //$NON-NLS-1$
		texture.drawText("▼", texture.getImageWidth() / 2, texture.getImageHeight(), 0xFFFF8844, 0xFFFFFFFF, 0xFF880000, 2, 22, 17); //$NON-NLS-1$
		texture.upload();
		
		texture = GLImages.getTexture(officialSiteDescImage).getTexture();
		texture.clearBitmap();
		texture.drawText("公式サイトへ行く？", 0, 0, 0xFFFFFFFF, 0xFFFF8888, 0xFF000000, 2, 16, 4); //$NON-NLS-1$
		texture.drawText("≫", texture.getImageWidth() - 5, 0, 0xFFFF8844, 0xFFFFFFFF, 0xFF880000, 2, 16, 6); //$NON-NLS-1$
		texture.upload();
		
		texture = GLImages.getTexture(twitterDescImage).getTexture();
		texture.clearBitmap();
		texture.drawText("収集率をツイートする？", 20, 0, 0xFFFFFFFF, 0xFFFF8888, 0xFF000000, 2, 16, 4); //$NON-NLS-1$
		texture.drawText("≪", 0, 0, 0xFFFF8844, 0xFFFFFFFF, 0xFF880000, 2, 16, 4); //$NON-NLS-1$
		texture.upload();

		texture = GLImages.getTexture(warningPartImage).getTexture();
		texture.clearBitmap();
		texture.drawText("購入情報の同期に失敗しました。\n通信できる状態でアプリを再起動するか\n「じゅんび」の「おまもり」から同期処理を行ってください。\n同期が完了するまで「おまもり」の効果は発揮されません。",
				texture.getImageWidth() / 2, texture.getImageHeight() / 2, 0xFFFFFFFF, 0xFFFF8888, 0xFF440000, 2, 16, 9); //$NON-NLS-1$
		texture.upload();
	}
	
	/**
	 * Counts collected treasure boxes over 3 areas × 5 stages × every degree name, turns the count
	 * into a percentage message and opens the tweet form with ACTION_VIEW.
	 */
	private void shareTweet() {
        int count = 0;
        for (int areaIdx = 0; areaIdx < 3; areaIdx++) {
            for (int stageIdx = 0; stageIdx < 5; stageIdx++) {
                for (int degreeIdx = 0; degreeIdx < KittenWalkData.degreeNames.length; degreeIdx++) {
                	if (SaveData.areas[areaIdx].stages[stageIdx].treasureBoxes[degreeIdx]) {
                		count++;
                	}
                }
            }
        }
        // Example: 30 boxes out of a nameCount of 60 gives rate 0.5 and the text "50％". That rate
        // fails the checks below 0.25 and 0.5 and takes the below-0.75 branch. The int cast
        // truncates, so 0.499 shows as 49.
        float rate = (float)count / KittenWalkData.nameCount;
        String text = "たからもの収集率" + (int)(rate * 100) + "％。"; //$NON-NLS-1$ //$NON-NLS-2$
        if (rate == 0) {
            text += "まだ一つも持ってないけど…がんばるにゃ！"; //$NON-NLS-1$
        }else if (rate < 0.25f) {
            text += "少しずつ集まってきたにゃ！"; //$NON-NLS-1$
        }else if (rate < 0.5f) {
            text += "半分までもう少しにゃ！"; //$NON-NLS-1$
        }else if (rate < 0.75f) {
            text += "いっぱいだにゃ～！"; //$NON-NLS-1$
        }else if (rate < 1.0f) {
            text += "あと少しで制覇だにゃ！"; //$NON-NLS-1$
        }else if (rate == 1.0f) {
            text += "パーフェクトにゃ！"; //$NON-NLS-1$
        }
        
        // Uri.encode percent-encodes the hashtag and the message so Japanese text and symbols
        // survive in the query string. The message also gets the total and collected counts
        // appended.
        String url = "https://twitter.com/intent/tweet?button_hashtag=" + Uri.encode("子猫のさんぽ") + "&url=http://market.android.com/details?id=YOUR_APP_PACKAGE&hl=ja&text=" + Uri.encode(text + "(" + KittenWalkData.nameCount + "個中" + count + "個) 子猫と一緒にお散歩しよう！ Androidアプリ「子猫のさんぽ」"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	/**
	 * Advances frame timing, handles input, moves the kitten and steps the fade, in that order. It
	 * returns phaseDone while the screen stays active.
	 */
	public byte update() { // 3 == すてせれ, 4 == じゅんび, 99 == トグル入力, それ以外 == 2
		if (lastFrameTime != -1) {
			frameDelta = System.currentTimeMillis() - lastFrameTime;
			if (frameDelta > 100) {
				frameDelta = 100;
			}else if (frameDelta == 0) {
				return phaseDone;
			}
		}else{
			// Runs only on the first update. The flag is saved right away, so the welcome box
			// appears once across launches.
			if (!SaveData.tipsShown[0]) {
				MessageBox.show("子猫のさんぽ へようこそ！\n早速おさんぽへ出発しようっ\n「かくにん」で閉じたら\n左の「すてせれ」ボタンを\n押してね！", 19, false); //$NON-NLS-1$
				SaveData.tipsShown[0] = true;
				SaveData.saveGame(activity);
			}
		}
		// Set before input is handled, so a button press starts its fade from this frame's time.
		lastFrameTime = System.currentTimeMillis();

		if (!MessageBox.isVisible() && pressedButton == 0) {
			// A toggle press returns 99 right away, before the kitten and fade are advanced for
			// this frame.
			if (InputBuffer.isToggleJustPressed()) {
				return 99;			
			}
			// A box that has just closed is handled here in place of touches. A yes opens the
			// selected link, either answer restores the dimmed colour of the highlighted footer
			// item, and the box is then hidden.
			if (MessageBox.getState() == MessageBox.STATE_DISAPPEARED_NO || MessageBox.getState() == MessageBox.STATE_DISAPPEARED_YES) {
				if (MessageBox.getState() == MessageBox.STATE_DISAPPEARED_YES) {
					if (selectedMenu == 1) {
		        		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example-studio.example"))); //$NON-NLS-1$
					}else if (selectedMenu == 2) {
						shareTweet();
					}
				}
				
				if (selectedMenu == 1) {
					GLImages.getTexture(studioLogoImage).setColor(0.75f, 0.75f, 0.75f, 0.75f);
				}else if (selectedMenu == 2) {
					GLImages.getTexture(twitterImage).setColor(0.75f, 0.75f, 0.75f, 0.75f);
					GLImages.getTexture(twitterHashtagImage).setColor(0.75f);
				}
				
				MessageBox.hide();
			}else{
				if (InputBuffer.isStickPressed()) {
					// Divides by the scale to turn screen pixels into the design coordinates that
					// the layout and hit tests use.
					float x = InputBuffer.getStickX() / GLImages.getScale();
					float y = InputBuffer.getStickY() / GLImages.getScale();
					// A 126×126 box centred where render draws the stage select button. Example
					// with a design size of 800×480: the centre is x=180, y=350, so x runs from
					// 117 to below 243 and y from 287 to below 413.
					if (GLImages.getDesignWidth() / 2 - 20 - GLImages.getDesignWidth() / 4 - 63 <= x &&
							x < GLImages.getDesignWidth() / 2 - 20 - GLImages.getDesignWidth() / 4 + 63 &&
							GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10 - 63 <= y &&
							y < GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10 + 63) { // すてせれ
	        			pressedButton = 1;
	        			// Restarts the fade from this frame, from clear to opaque over 250 ms.
	        			// update returns 3 only once the fade has finished.
	        			startTime = lastFrameTime;
	        			fadeEndTime = startTime + 250;
	        			fadeStartAlpha = 0.0f;
	        			fadeEndAlpha = 1.0f;
					}else if (GLImages.getDesignWidth() / 2 + 20 +  GLImages.getDesignWidth() / 4 - 63 <= x &&
							x < GLImages.getDesignWidth() / 2 + 20 + GLImages.getDesignWidth() / 4 + 63 &&
							GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10 - 63 <= y &&
							y < GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10 + 63) { // じゅんび
						pressedButton = 2;
						startTime = lastFrameTime;
						fadeEndTime = startTime + 250;
						fadeStartAlpha = 0.0f;
						fadeEndAlpha = 1.0f;
					}else if (GLImages.getDesignWidth() - 10 - 147 <= x && x < GLImages.getDesignWidth() &&
							GLImages.getDesignHeight() - 10 - 30 - 10 <= y && y < GLImages.getDesignHeight()) { // 公式サイト
						GLImages.getTexture(studioLogoImage).setColor(1.0f, 1.0f, 1.0f, 1.0f);
						selectedMenu = 1;
						MessageBox.show("ブラウザを起動して\nExample Studioの公式サイトへ\nアクセスしますか？", 20, true);
					}else if (0 <= x && x < GLImages.getTexture(twitterHashtagImage).getWidth() + 10 &&
							GLImages.getDesignHeight() - 10 - 30 - 10 <= y && y < GLImages.getDesignHeight()) { // Twitter
						GLImages.getTexture(twitterImage).setColor(1.0f, 1.0f, 1.0f, 1.0f);
						GLImages.getTexture(twitterHashtagImage).setColor(1.0f);
						selectedMenu = 2;
						MessageBox.show("ツイート画面を開きますか？\n\n※「はい」を選択した後にアプリ\nの一覧が表示された場合は\nブラウザを選択してください", 17, true); //$NON-NLS-1$
					}
				}
			}
		}

		walkTime += frameDelta;
		
		// Plays the walk motion at 1/1.5 speed, looping.
		catModel.setTime((long)(walkTime / 1.5f), true);
		// Moves about 1.33 units per second. At the 100 ms cap that is about 0.133 units per
		// frame.
		catModel.positionX += (2.0f * frameDelta / 1.5f) / 1000.0f;
		// Past 12, the kitten steps back 24 units, so it keeps looping across the range from -12
		// to 12.
		if (catModel.positionX > 12) {
			catModel.positionX -= 24.0f;
		}
		// Keeps the shadow under the kitten, placed 0.01 above its height.
		scene.setIndexPadding("子猫の影", catModel.positionX, catModel.positionY + 0.01f, catModel.positionZ); //$NON-NLS-1$

		if (fadeEndTime != 0) {
			// Once the end time has passed, alpha snaps to its final value and the fade is
			// cleared. A pressed button returns its screen code only now, after the overlay has
			// fully faded in.
			if (fadeEndTime < lastFrameTime) {
				GLImages.getTexture(titleFadeImage).setColor(fadeEndAlpha);
				fadeEndTime = 0;
				
				if (pressedButton == 1) {
					return 3;
				}else if (pressedButton == 2) {
					return 4;
				}
			}else{
				// Linear interpolation. Example: fading 0 to 1, 100 ms into a 250 ms fade gives
				// alpha 0.4.
				GLImages.getTexture(titleFadeImage).setColor(fadeStartAlpha + (fadeEndAlpha - fadeStartAlpha) * (lastFrameTime - startTime) / (fadeEndTime - startTime));
			}
		}
		return phaseDone;
	}
	
	public void render() {
		// The eye sits 6.5 above the kitten and 9 ahead of it in z, looking at a point 2 behind
		// it, with Y as up.
		GLHelper.nativeStart3DMode(GLHelper.getAspect(),
				catModel.positionX, catModel.positionY + 6.5f, catModel.positionZ - 2.0f + 11.0f,
				catModel.positionX, catModel.positionY, catModel.positionZ - 2.0f,
				0, 1, 0);
		GLHelper.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		scene.draw();
		
		GLHelper.nativeStart2DMode(GLImages.getDesignWidth(), GLImages.getDesignHeight());
		// Clears only depth, so the 2D layer draws over the 3D scene without erasing it.
		GLHelper.getGL().glClear(GL10.GL_DEPTH_BUFFER_BIT);
		
		GLImages.getTexture(logoBackgroundImage).draw(GLImages.getDesignWidth() / 2, 10, 10);
		
		// The title letters rock ±15 degrees on a sine with a 3600 ms period.
		float angle = (float)(15.0 * Math.sin(Math.toRadians((lastFrameTime / 10.0) % 360.0)));
		GLImages.getTexture(noImage).draw(GLImages.getDesignWidth() / 2 - 150 + 100, 145, 33, 1.0f, 0, 0.0f, angle, 18);
		GLImages.getTexture(catImage).draw(GLImages.getDesignWidth() / 2 - 150, 130, 33, 2.0f, 0, 0.0f, angle, 18);
		GLImages.getTexture(sanpoImage).draw(GLImages.getDesignWidth() / 2 - 150 + 133, 130, 33, 2.0f, 0, 0.0f, angle, 18);
		
		// A ±10 swing with an 1800 ms period. It bobs the button descriptions up and down and,
		// halved, sways the footer labels sideways.
		angle = (float)(10.0 * Math.sin(Math.toRadians((lastFrameTime / 5.0) % 360.0)));
		// The button descriptions show only when this check passes. Otherwise the warning band is
		// drawn in the same area further down.
		if (SaveData.party.isTrialActive() && SaveData.party.getStatus() != -1) {
			GLImages.getTexture(stageSelectDescImage).draw(GLImages.getDesignWidth() / 2 - 20 - GLImages.getDesignWidth() / 4, GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10 - 75 + angle, 34);
			GLImages.getTexture(statusDescImage).draw(GLImages.getDesignWidth() / 2 + 20 + GLImages.getDesignWidth() / 4, GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10 - 75 + angle, 34);
		}
		GLImages.getTexture(officialSiteDescImage).draw(GLImages.getDesignWidth() - 10 - 160 + angle / 2.0f, GLImages.getDesignHeight() - 10, 36);
		GLImages.getTexture(twitterDescImage).draw(GLImages.getTexture(twitterHashtagImage).getWidth() + 42 + 10 - angle / 2.0f, GLImages.getDesignHeight() - 10, 33);
		if (pressedButton == 1) {
			GLImages.getTexture(stageSelectButtonPushedImage).draw(GLImages.getDesignWidth() / 2 - 20 - GLImages.getDesignWidth() / 4, GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10, 18, 0, 1.25f, 1.25f);
		}else{
			GLImages.getTexture(stageSelectButtonImage).draw(GLImages.getDesignWidth() / 2 - 20 - GLImages.getDesignWidth() / 4, GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10, 18, 0, 1.25f, 1.25f);
		}
		if (pressedButton == 2) {
			GLImages.getTexture(readyButtonPushedImage).draw(GLImages.getDesignWidth() / 2 + 20 + GLImages.getDesignWidth() / 4, GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10, 18, 0, 1.25f, 1.25f);
		}else{
			GLImages.getTexture(readyButtonImage).draw(GLImages.getDesignWidth() / 2 + 20 + GLImages.getDesignWidth() / 4, GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10, 18, 0, 1.25f, 1.25f);
		}
		GLImages.getTexture(studioLogoImage).draw(GLImages.getDesignWidth() - 10, GLImages.getDesignHeight() - 10, 36);
		GLImages.getTexture(twitterImage).draw(10, GLImages.getDesignHeight() - 10, 33);
		
		GLImages.getTexture(twitterHashtagImage).draw(42, GLImages.getDesignHeight() - 10, 33);
		
		if (!SaveData.party.isTrialActive() || SaveData.party.getStatus() == -1) {
			GLImages.getTexture(warningFadeImage).draw(0, GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10 - 75, 32);
			GLImages.getTexture(warningPartImage).draw(GLImages.getDesignWidth() / 2, GLImages.getDesignHeight() - GLImages.getDesignHeight() / 4 - 10 - 75 - 10, 34);
		}

		// Drawn last so the fade overlay covers everything on screen.
		GLImages.getTexture(titleFadeImage).draw(0, 0, 9, 99.0f);
	}
	
	/**
	 * Rebuilds the overlay at the current design size and carries over its current colour, so a
	 * fade in progress continues. Then it rebuilds the warning band, as wide as the design and 20
	 * taller than the warning text, at alpha 0.5 using the same alpha-first order.
	 */
	public void recreateFadeImage() {
		float alpha = 1.0f;
		float r = 0.0f;
		float g = 0.0f;
		float b = 0.0f;
		
		if (GLImages.getTexture(titleFadeImage) != null) {
			alpha = GLImages.getTexture(titleFadeImage).getAlpha();
			r = GLImages.getTexture(titleFadeImage).getRed();
			g = GLImages.getTexture(titleFadeImage).getGreen();
			b = GLImages.getTexture(titleFadeImage).getBlue();
			GLImages.releaseTexture(titleFadeImage);
		}
		GLImages.acquireSizedTexture(titleFadeImage, GLImages.getDesignWidth(), GLImages.getDesignHeight());
		GLImages.getTexture(titleFadeImage).setColor(alpha, r, g, b);

		if (GLImages.getTexture(warningFadeImage) != null) {
			GLImages.releaseTexture(warningFadeImage);
		}
		GLImages.acquireSizedTexture(warningFadeImage, GLImages.getDesignWidth(), GLImages.getTexture(warningPartImage).getHeight() + 20).setColor(0.5f, 0, 0, 0);
	}
	
	/**
	 * Restores the 3D scene and redraws and re-uploads the text textures.
	 */
	public void resume() {
		scene.restore();
		drawDescriptions();
	}
	
	/**
	 * The released flag lets both an explicit call and finalize run this safely, freeing
	 * everything only once. update and render must not be called afterwards, since catModel and
	 * scene are set to null.
	 */
	public void release() {
		if (!released) {
			released = true;
			activity = null;
			
			catModel = null;
			scene.clear();
			scene = null;
			
			GLImages.releaseTexture(titleFadeImage);
			GLImages.releaseTexture(studioLogoImage);
			GLImages.releaseTexture(twitterImage);
			GLImages.releaseTexture(logoBackgroundImage);
			GLImages.releaseTexture(catImage);
			GLImages.releaseTexture(noImage);
			GLImages.releaseTexture(sanpoImage);
			GLImages.releaseTexture(stageSelectButtonImage);
			GLImages.releaseTexture(stageSelectButtonPushedImage);
			GLImages.releaseTexture(readyButtonImage);
			GLImages.releaseTexture(readyButtonPushedImage);
			GLImages.releaseTexture(twitterHashtagImage);
			GLImages.releaseTexture(stageSelectDescImage);
			GLImages.releaseTexture(statusDescImage);
			GLImages.releaseTexture(officialSiteDescImage);
			GLImages.releaseTexture(twitterDescImage);
			GLImages.releaseTexture(warningFadeImage);
			GLImages.releaseTexture(warningPartImage);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}
}
