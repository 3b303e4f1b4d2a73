/*
 * Holds the game's fixed tables as public static final arrays and offers lookups that combine
 * them. Field initializers run first, in textual order. The first static block then builds the
 * step and experience tables, the skill list and the id arrays, and the second builds the message,
 * label and pattern tables. The getters route a skill id through skillIds into skills, then use
 * that Skill's two indices to pick a row of expThresholds or stepTable, with levels counted from
 * 1.
 */
package net.rennedor.kittenwalk;

/**
 * 基本的には単に読取専用のデータテーブルで、実行に必要不可欠な内部状態は持たない.
 */
public final class KittenWalkData {
	/**
	 * Built after presetSkillIds as 0 to 5 followed by the three preset ids, so each id maps to
	 * the skills position equal to itself.
	 */
	public static final int[] skillIds;
	/**
	 * Ids 6, 7 and 8, the last three skills; skillIds copies them into its tail, so this array
	 * must be assigned first.
	 */
	public static final int[] presetSkillIds;

	/**
	 * Fifteen entries; getObjectName divides a combined index by degreeNames.length to choose one,
	 * so objects form the outer dimension of the 75-name space.
	 */
	public static final String[] objectNames = { "かっこいい木の枝", "つるつるの石ころ",
			"いい匂いがする草", "やわらかい木の実", "きになる形した葉", "きらきらひかる砂",
			"きれいな色の貝殻", "半透明のぷにぷに", "吸い付くうねうね", "星の形をした何か",
			"とけちゃった結晶", "凍ったみかんの皮", "穴のあいたバナナ", "甘くて白いアイス",
			"とげとげのつらら" };
	/**
	 * Five entries, the inner dimension of that name space: getObjectName takes the remainder.
	 */
	public static final String[] degreeNames = { "微妙に", "少し", "普通に", "結構",
			"最高に" };
	/**
	 * Parallel to degreeNames by position, falling by 3 from 26 to 14.
	 */
	public static final int[] degreeScores = { 26, 23, 20, 17, 14 };
	/**
	 * charmNames, charmDescriptions, charmConditions, charmCosts, charmSlots and oneUseFlags each
	 * have eight entries and line up by position.
	 */
	public static final String[] charmNames = { "ちからの御守", "かいりきの御守",
			"ごうわんの御守", "きしかいせいの御守", "すくすくの御守", "のびのびの御守", "げんかいとっぱの御守",
			"おとしだまの御守" };
	/**
	 * Each description is a single string with line breaks embedded by the "\n" joins.
	 */
	public static final String[] charmDescriptions = {
			"子猫に不思議な力を授ける御守り。" + "\n" + "持って行ける たからもの（スロット）が"
					+ "\n" + "2つ増える。" + "\n" + "同じ効果の他のお守りとも効果が重複する。",
			"子猫に不思議な怪力を授ける御守り。" + "\n" + "持って行ける たからもの（スロット）が"
					+ "\n" + "2つ増える。" + "\n" + "同じ効果の他のお守りとも効果が重複する。",
			"子猫に不思議な豪腕を授ける御守り。" + "\n" + "持って行ける たからもの（スロット）が"
					+ "\n" + "2つ増える。" + "\n" + "同じ効果の他のお守りとも効果が重複する。",
			"子猫から悪運を遠ざける御守り。" + "\n" + "エンドラインに飲み込まれても押し返すことが"
					+ "\n" + "できる。" + "\n" + "1回のお散歩で1度のみ効果が発動する。",
			"子猫がすくすく育つように促進する御守り。" + "\n" + "お散歩開始時のポイント倍率が+1.0される"
					+ "\n" + "（まったりモードの場合は+0.5）。"
					+ "\n" + "同じ効果の他のお守りとも効果が重複する。",
			"子猫がのびのび育つように促進する御守り。" + "\n" + "お散歩開始時のポイント倍率が+1.0される"
					+ "\n" + "（まったりモードの場合は+0.5）。"
					+ "\n" + "同じ効果の他のお守りとも効果が重複する。",
			"子猫の成長を促進する御守り。" + "\n" + "リザルト画面での計算時に9999ポイントの限界を"
					+ "\n" + "突破することができる。" + "\n" + "お散歩中のポイントの限界は変わらない。",
			"たからもの を1つ授ける御守り。" + "\n" + "クリアしたステージの中で、まだ手に入れていない"
					+ "\n" + "たからもの が必ず1つ手に入る。該当する"
					+ "\n" + "たからもの がない場合は使う事ができない。" };
	public static final String[] charmConditions = {
			"常に発動し、使っても無くならない", "常に発動し、使っても無くならない",
			"常に発動し、使っても無くならない", "エンドライン直前に発動し、使っても無くならない",
			"お散歩開始時に発動し、使っても無くならない", "お散歩開始時に発動し、使っても無くならない",
			"リザルトの時に発動し、使っても無くならない",
			"「つかう！」ボタンで使用し、一度使うと無くなる" };
	public static final int[] charmCosts = { 99, 99, 99, 128, 148, 148, 128, 99 };
	/**
	 * Holds 0 to 7, equal to each charm's own position.
	 */
	public static final int[] charmSlots = { 0, 1, 2, 3, 4, 5, 6, 7 };
	/**
	 * Only the last entry is true.
	 */
	public static final boolean[] oneUseFlags = { false, false, false, false,
			false, false, false, true };
	public static final String[] areaNames = { "わくわくの丘", "あつあつ砂漠",
			"さむさむ雪原" };
	/**
	 * This and the next four two-dimensional tables each have three rows, as many as areaNames,
	 * and five columns.
	 */
	public static final float[][] statMultipliers = {
			{ 1.0F, 1.0F, 0.90F, 0.95F, 0.75F },
			{ 1.0F, 0.95F, 0.80F, 1.0F, 0.78F },
			{ 1.0F, 0.80F, 0.75F, 0.85F, 0.60F } };
	public static final float[][] energyCosts = {
			{ 10.0F, 10.0F, 10.0F, 10.0F, 10.0F },
			{ 10.0F, 10.0F, 10.0F, 10.0F, 15.0F },
			{ 10.0F, 10.0F, 10.0F, 10.0F, 20.0F } };
	/**
	 * Caps and bases differ by 400 in every column of row 0, are equal throughout row 1, and
	 * differ only in the first three columns of row 2.
	 */
	public static final int[][] scoreCaps = {
			{ 5000, 5100, 5200, 5300, 5400 },
			{ 6000, 6400, 6800, 7200, 7600 },
			{ 8000, 8800, 9200, 10000, 10800 } };
	public static final int[][] scoreBases = {
			{ 4600, 4700, 4800, 4900, 5000 },
			{ 6000, 6400, 6800, 7200, 7600 },
			{ 6500, 7500, 8000, 10000, 10800 } };
	public static final float[][] growthRates = {
			{ 0.25F, 0.35F, 0.5F, 0.65F, 0.8F },
			{ 0.4F, 0.9F, 1.05F, 1.2F, 1.35F },
			{ 0.75F, 1.05F, 1.35F, 1.55F, 1.65F } };
	/**
	 * Filled in the first static block; getSkill reaches it only through skillIds.
	 */
	public static final Skill[] skills;
	/**
	 * Row chosen by Skill.getStepTableIndex, column by level minus 1.
	 */
	public static final int[][] stepTable;
	/**
	 * Six rows chosen by Skill.getExpTableIndex; each row's length sets getMaxLevel at one above
	 * it.
	 */
	public static final int[][] expThresholds;
	/**
	 * objectNames.length times degreeNames.length, 15 × 5 = 75, the number of distinct
	 * getObjectName indices.
	 */
	public static final int nameCount;
	public static final String[] objectMessages;
	public static final String[] labels;
	public static final int[][] patterns;

	static {
		// Built in a local and assigned to the final field in one step, since a blank static final
		// may be assigned only once.
		int[][] steps;

		steps = new int[2][]; {
			// Row 0 has 99 entries: indices 0 to 5 stay 0 and each index i from 6 holds i − 5, so
			// getStep(id, 10) reads index 9 and returns 4, while levels 1 to 6 return 0.
			steps[0] = new int[99]; {
				steps[0][6] = 1; steps[0][7] = 2; steps[0][8] = 3; steps[0][9] = 4; steps[0][10] = 5; steps[0][11] = 6; steps[0][12] = 7; steps[0][13] = 8; steps[0][14] = 9; steps[0][15] = 10;
				steps[0][16] = 11; steps[0][17] = 12; steps[0][18] = 13; steps[0][19] = 14; steps[0][20] = 15; steps[0][21] = 16; steps[0][22] = 17; steps[0][23] = 18; steps[0][24] = 19; steps[0][25] = 20;
				steps[0][26] = 21; steps[0][27] = 22; steps[0][28] = 23; steps[0][29] = 24; steps[0][30] = 25; steps[0][31] = 26; steps[0][32] = 27; steps[0][33] = 28; steps[0][34] = 29; steps[0][35] = 30;
				steps[0][36] = 31; steps[0][37] = 32; steps[0][38] = 33; steps[0][39] = 34; steps[0][40] = 35; steps[0][41] = 36; steps[0][42] = 37; steps[0][43] = 38; steps[0][44] = 39; steps[0][45] = 40;
				steps[0][46] = 41; steps[0][47] = 42; steps[0][48] = 43; steps[0][49] = 44; steps[0][50] = 45; steps[0][51] = 46; steps[0][52] = 47; steps[0][53] = 48; steps[0][54] = 49; steps[0][55] = 50;
				steps[0][56] = 51; steps[0][57] = 52; steps[0][58] = 53; steps[0][59] = 54; steps[0][60] = 55; steps[0][61] = 56; steps[0][62] = 57; steps[0][63] = 58; steps[0][64] = 59; steps[0][65] = 60;
				steps[0][66] = 61; steps[0][67] = 62; steps[0][68] = 63; steps[0][69] = 64; steps[0][70] = 65; steps[0][71] = 66; steps[0][72] = 67; steps[0][73] = 68; steps[0][74] = 69; steps[0][75] = 70;
				steps[0][76] = 71; steps[0][77] = 72; steps[0][78] = 73; steps[0][79] = 74; steps[0][80] = 75; steps[0][81] = 76; steps[0][82] = 77; steps[0][83] = 78; steps[0][84] = 79; steps[0][85] = 80;
				steps[0][86] = 81; steps[0][87] = 82; steps[0][88] = 83; steps[0][89] = 84; steps[0][90] = 85; steps[0][91] = 86; steps[0][92] = 87; steps[0][93] = 88; steps[0][94] = 89; steps[0][95] = 90;
				steps[0][96] = 91; steps[0][97] = 92; steps[0][98] = 93;
			}
			// Row 1 gets 24 entries and no assignments, so every entry reads as the default 0;
			// skills 6 to 8 use this row.
			steps[1] = new int[24];
		}
		stepTable = steps;
		int[][] thresholds; {
			thresholds = new int[6][]; {
				// Rows 0 to 2 have 44 ascending entries each, so their skills reach level 45; row
				// 0 serves skills 0, 4 and 5, row 1 skills 1 and 3, row 2 skill 2.
				thresholds[0] = new int[] { 200, 300, 400, 500, 650, 800, 950, 1100, 1250, 1400, 1600, 1800, 2000, 2200, 2400, 2550, 2700, 2850, 3000, 3150, 3300, 3450, 3600, 3750, 3900, 4050, 4200, 4350, 4500, 4650, 4825, 5000, 5175, 5350, 5525, 5700, 5875, 6050, 6225, 6400, 6600, 6800, 7000, 7200 };
				thresholds[1] = new int[] { 200, 300, 400, 500, 650, 800, 950, 1100, 1200, 1225, 1275, 1325, 1375, 1425, 1475, 1525, 1575, 1625, 1675, 1725, 1800, 1875, 1950, 2025, 2100, 2175, 2250, 2325, 2400, 2475, 2575, 2675, 2775, 2875, 2975, 3075, 3175, 3275, 3375, 3475, 3600, 3725, 3850, 3975 };
				thresholds[2] = new int[] { 400, 600, 800, 1000, 1200, 1400, 1600, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200, 3400, 3600, 3800, 4000, 4150, 4300, 4450, 4600, 4750, 4900, 5050, 5200, 5350, 5500, 5650, 5825, 6000, 6175, 6350, 6525, 6700, 6875, 7050, 7225, 7400, 7600, 7800, 8000, 8200 };
				// Rows 3 to 5 have 24 entries each, giving a maximum level of 25, and serve skills
				// 6, 7 and 8 in that order.
				thresholds[3] = new int[] { 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900, 2050, 2200, 2350, 2500, 2650, 2800, 2950, 3100, 3250, 3400, 3600, 3800, 4000, 4200 };
				thresholds[4] = new int[] { 2000, 2100, 2200, 2300, 2400, 2500, 2600, 2700, 2800, 2900, 3050, 3200, 3350, 3500, 3650, 3800, 3950, 4100, 4250, 4400, 4600, 4800, 5000, 5200 };
				thresholds[5] = new int[] { 3000, 3100, 3200, 3300, 3400, 3500, 3600, 3700, 3800, 3900, 4050, 4200, 4350, 4500, 4650, 4800, 4950, 5100, 5250, 5400, 5600, 5800, 6000, 6200 };
			}
		}
		expThresholds = thresholds;
		// Array position equals skill id; each Skill's fourth argument picks its expThresholds row
		// and the fifth its stepTable row.
		skills = new Skill[] {
			new Skill("歩くのだいすきっ", "「今日もいっぱい歩くにゃ」", "脚力をアップさせるスキル。\nレベルを上げると歩く速度がアップする。", 0, 0),
			new Skill("おなかがすいたよ～", "「ついつい早く食べちゃうんだにゃ」", "食欲をアップさせるスキル。\nレベルを上げると「ねこまんま」ゲージの溜まる\n速度がアップする。", 1, 0),
			new Skill("ちょいちょいふるるっ", "「ふるふる動いているものって素敵だにゃ」", "ちょいちょいの速さをアップさせるスキル。\nレベルを上げると「ねこじゃらし」で遊ぶ速度が\nアップする。", 2, 0),
			new Skill("がりがりきらーん☆", "「ここはボクの場所にゃ」", "つめとぎを上手にするスキル。\nレベルを上げると「マーキング」ゲージの溜まる\n速度がアップする。", 1, 0),
			new Skill("暑いのへっちゃら", "「暑さなんて気合でどうにかなるにゃ」", "暑さに対する耐性をアップさせるスキル。\nレベルを上げると暑いステージでの水分ゲージの\n減りが遅くなる。", 0, 0),
			new Skill("寒いのがまん", "「寒さなんてへっちゃらにゃ」", "寒さに対する耐性をアップさせるスキル。\nレベルを上げると寒いステージでの体温ゲージの\n減りが遅くなる。", 0, 0),
			new Skill("お鼻のしめりけ【丘】", "「丘のたからものマスターにゃ」", "わくわくの丘にある隠された宝箱を察知するスキ\nル。遠くからでも宝箱が見えるようになる。\nレベルを上げると察知できる距離が伸びる。", 3, 1),
			new Skill("お鼻のしめりけ【砂漠】", "「とれじゃーにゃんたー と呼んでにゃ」", "あつあつ砂漠にある隠された宝箱を察知するスキ\nル。遠くからでも宝箱が見えるようになる。\nレベルを上げると察知できる距離が伸びる。", 4, 1),
			new Skill("お鼻のしめりけ【雪原】", "「雪の中に隠してあっても無駄にゃ」", "さむさむ雪原にある隠された宝箱を察知するスキ\nル。遠くからでも宝箱が見えるようになる。\nレベルを上げると察知できる距離が伸びる。", 5, 1),
		};
		// Relies on objectNames and degreeNames already being set by their declarations, which run
		// before this block because they appear earlier in the class.
		nameCount = objectNames.length * degreeNames.length; {
			// Must precede skillIds, whose initializer reads these elements; reading a blank final
			// before its assignment does not compile.
			presetSkillIds = new int[] { 6, 7, 8 };
			// Nine ids; getSkill indexes this array first, so an id outside 0 to 8 throws
			// ArrayIndexOutOfBoundsException.
			skillIds =
				new int[] {
					0, 1, 2, 3, 4, 5, presetSkillIds[0], presetSkillIds[1],
					presetSkillIds[2], };
		}
	}

	static {
		// objectNames の各要素ごとに degreeNames の順で 5 件ずつ並ぶ
		objectMessages = new String[] { "かっこ……いい気がするにゃ",
				"ちょっとだけ、かっこいいかもにゃ",
				"木の枝にしとくにはもったいないにゃ",
				"たまらないほどかっこいいにゃっ",
				"このラインがたまらないにゃ！", "将来つるつるになりそうな石ころにゃ",
				"少しつるつるしているところもあるにゃ",
				"つるつるが気持ちいいにゃ",
				"お日様が反射するほどつるつるにゃっ",
				"にくきゅうからこぼれ落ちるほどつるつる\n　にゃ！", "いい匂いがする……気がするにゃ",
				"ほのかにいい匂いがするにゃ",
				"う～ん、落ち着くいい匂いにゃ",
				"ずっとかいでいたいぐらいたまらないにゃっ",
				"はぁはぁ、もうお鼻にずっとつけてるにゃ！", "ずっといじってたら、もっとやわらかくなる\n　かもにゃ",
				"もうちょっとやわらかいのが欲しいにゃ",
				"ずっとぷにぷにしていたいにゃ",
				"感じたことのないぷにぷに感にゃっ",
				"ぷにぷにがっ、ぷにぷにが止まらない\n　にゃ！", "ちょっとだけ珍しい形をした葉っぱだにゃ",
				"何となく惹かれちゃう葉っぱだにゃ",
				"見たことのない形をした葉っぱだにゃ",
				"目が離せなくなるほど魅力的な葉っぱ\n　だにゃっ",
				"もう目に貼り付けてずっと見てるにゃ！", "なんとなくひかってる気がするにゃ",
				"良く見るときらきらが混ざってるにゃ",
				"きらきらしていて綺麗だにゃ",
				"まぶしいほどのきらめきにゃっ",
				"目にゃ、目にゃぁ～～！", "なんとなく変わった色した貝殻だにゃ",
				"めずらしい色の貝殻にゃ",
				"見る角度を変えると色が変化する貝殻にゃ",
				"虹色にかがやく貝殻にゃっ",
				"かがやきすぎて何色か分からないにゃ！", "何となく向こう側が透けて見えそうな\n　ぷにぷににゃ",
				"つっつくとビリビリするぷにぷににゃ",
				"おっきい塊とゆらゆら動く細いのがいっぱい\n　ついたぷにぷににゃ",
				"お水に浮かべるとぷかぷか浮かんでナイス\n　だにゃっ",
				"半透明すぎてどこにいるか分からなく\n　なっちゃったにゃ！", "丸い変なのがいっぱいついたうねうねにゃ",
				"うねうね具合がなかなかのうねうねにゃ",
				"にくきゅうで触ってみるとすぽんってなり\n　そうだにゃ",
				"うねうねうねうね元気すぎだにゃっ",
				"はなれないにゃ！にくきゅうに吸い付いて\n　離れないにゃ！", "お星様に見えなくもない何かにゃ",
				"気がつくと前と形が変わっているような\n　感じがするにゃっ",
				"綺麗にお星様の形をしている何かにゃ",
				"きれいだけどさわり心地はにくきゅうの方が\n　上にゃっ",
				"これはもうお星様だにゃ！絶対そうにゃ！", "微妙に形がくずれちゃった雪の結晶にゃ",
				"もう少ししたら消えてなくなっちゃうか\n　にゃ",
				"半分ぐらいとけちゃった結晶にゃ",
				"判別不可能なぐらいにとけちゃった結晶\n　だったものにゃっ",
				"とけすぎちゃって、もう水になっちゃってる\n　にゃ！", "中身が食べられちゃって間もないみかんの\n　皮にゃ",
				"もう少し早く見つけてたら中身もあったかも\n　にゃ",
				"きれいにむかれて平のまま凍っちゃってる\n　にゃ",
				"哀愁ただようこの形がたまらないにゃっ",
				"ぶーめらんみたいに飛ばしたらどっか\n　行っちゃったにゃ！", "これだけ硬ければくぎだって打てちゃう\n　にゃ",
				"硬さが足りなくて、くぎが少しめりこんだ\n　っぽい穴が空いちゃってるにゃ",
				"バナナはくぎを打つ道具じゃないのにゃ",
				"だからバナナでくぎ打っちゃだめっている\n　にゃっ",
				"穴だらけにゃ！食べるところがないぐらい\n　穴だらけにゃ！", "みるくが少したりないにゃ",
				"ちょっと物足りない甘さにゃ",
				"誰が作ったのかにゃ？おいしいにゃ",
				"みるくたっぷりで大満足にゃっ",
				"とろけちゃうほど甘いにゃ！おかわり\n　にゃ！", "つららと言うには少し小さいかにゃ",
				"少しとけちゃってて先っぽが丸いにゃ",
				"すらっとしていてかっこいいにゃ",
				"これはもう凶器じゃないかにゃっ",
				"触ったら怪我するぜ！だにゃ！" };
		// Positions 0 to 5 hold six word labels, 6 and 7 the plus and minus signs, and 8 to 16 the
		// digits 1 to 9, so digit d sits at index d + 7, e.g. 3 at index 10.
		labels = new String[] { "歩き", "ねこまんま", "ちょいちょい", "つめとぎ",
				"暑さ耐性", "寒さ耐性", "+", "-", "1", "2", "3", "4", "5", "6", "7",
				"8", "9" };
		// 75 rows, matching nameCount, of six signed integers each, in fifteen runs of five like
		// objectMessages; within each run no entry decreases from one row to the next, and each
		// run ends with a row whose largest entry is 5.
		patterns =
			new int[][] { { 3, 0, -4, 0, 0, 0 }, { 3, 0, -3, 0, 0, 0 }, { 3, 0, -2, 0, 0, 0 },
					{ 4, 0, -1, 0, 0, 0 }, { 5, 0, 0, 0, 0, 0 }, { 0, 0, 3, -4, 0, 0 },
					{ 0, 0, 3, -3, 0, 0 }, { 0, 0, 3, -2, 0, 0 }, { 0, 0, 4, -1, 0, 0 },
					{ 0, 0, 5, 0, 0, 0 }, { 0, -4, 0, 3, 0, 0 }, { 0, -3, 0, 3, 0, 0 },
					{ 0, -2, 0, 3, 0, 0 }, { 0, -1, 0, 4, 0, 0 }, { 0, 0, 0, 5, 0, 0 },
					{ -4, 3, 0, 0, 0, 0 }, { -3, 3, 0, 0, 0, 0 }, { -2, 3, 0, 0, 0, 0 },
					{ -1, 4, 0, 0, 0, 0 }, { 0, 5, 0, 0, 0, 0 }, { 3, -5, -5, 3, 0, 0 },
					{ 3, -4, -4, 3, 0, 0 }, { 3, -3, -3, 3, 0, 0 }, { 4, -2, -2, 4, 0, 0 },
					{ 5, -1, -1, 5, 0, 0 }, { 0, 0, 0, 0, 3, -4 }, { 0, 0, 0, 0, 3, -3 },
					{ 0, 0, 0, 0, 3, -2 }, { 0, 0, 0, 0, 4, -1 }, { 0, 0, 0, 0, 5, 0 },
					{ 0, -5, 3, 0, 3, -5 }, { 0, -4, 3, 0, 3, -4 }, { 0, -3, 3, 0, 3, -3 },
					{ 0, -2, 4, 0, 4, -2 }, { 0, -1, 5, 0, 5, -1 }, { 0, 3, 0, -5, 3, -5 },
					{ 0, 3, 0, -4, 3, -4 }, { 0, 3, 0, -3, 3, -3 }, { 0, 4, 0, -2, 4, -2 },
					{ 0, 5, 0, -1, 5, -1 }, { -5, 0, 0, 3, 3, -5 }, { -4, 0, 0, 3, 3, -4 },
					{ -3, 0, 0, 3, 3, -3 }, { -2, 0, 0, 4, 4, -2 }, { -1, 0, 0, 5, 5, -1 },
					{ 3, 0, -3, 0, 3, -5 }, { 3, 0, -3, 0, 3, -4 }, { 3, 0, -3, 0, 3, -3 },
					{ 4, 0, -2, 0, 4, -2 }, { 5, 0, -1, 0, 5, -1 }, { 0, 0, 0, 0, -4, 3 },
					{ 0, 0, 0, 0, -3, 3 }, { 0, 0, 0, 0, -2, 3 }, { 0, 0, 0, 0, -1, 4 },
					{ 0, 0, 0, 0, 0, 5 }, { 0, -5, 3, 0, -5, 3 }, { 0, -4, 3, 0, -4, 3 },
					{ 0, -3, 3, 0, -3, 3 }, { 0, -2, 4, 0, -2, 4 }, { 0, -1, 5, 0, -1, 5 },
					{ 0, 3, 0, -5, -5, 3 }, { 0, 3, 0, -4, -4, 3 }, { 0, 3, 0, -3, -3, 3 },
					{ 0, 4, 0, -2, -2, 4 }, { 0, 5, 0, -1, -1, 5 }, { -5, 0, 0, 3, -5, 3 },
					{ -4, 0, 0, 3, -4, 3 }, { -3, 0, 0, 3, -3, 3 }, { -2, 0, 0, 4, -2, 4 },
					{ -1, 0, 0, 5, -1, 5 }, { 3, 0, -3, 0, -5, 3 }, { 3, 0, -3, 0, -4, 3 },
					{ 3, 0, -3, 0, -3, 3 }, { 4, 0, -2, 0, -2, 4 }, { 5, 0, -1, 0, -1, 5 }, };
	}

	/** level は 1 始まり. */
	public static final int getExpThreshold(int skillId, int level) {
		// Picks the skill's row, then subtracts 1 from level: getExpThreshold(3, 2) uses row 1,
		// index 1, and returns 300. Level 0, or a level at getMaxLevel or above, throws.
		return expThresholds[getSkill(skillId).getExpTableIndex()][level - 1];
	}

	public static final Skill getSkill(int skillId) {
		// skillIds turns the id into a skills position before the second lookup.
		return skills[skillIds[skillId]];
	}

	public static final int getMaxLevel(int skillId) {
		// One more than the row length: skill 0 reads row 0 with 44 entries and returns 45, while
		// skill 6 reads row 3 and returns 25.
		return expThresholds[getSkill(skillId).getExpTableIndex()].length + 1;
	}

	/** level は 1 始まり. */
	public static final int getStep(int skillId, int level) {
		// Same indexing as getExpThreshold but through the step row; skill 0 at level 7 reads row
		// 0, index 6, and gets 1.
		return stepTable[getSkill(skillId).getStepTableIndex()][level - 1];
	}

	/** 程度の語と物の名前を繋げた表示名. */
	public static final String getObjectName(int index) {
		// Remainder picks the degree and quotient the object: index 7 gives degreeNames[2]
		// followed by objectNames[1]; valid indices run 0 to nameCount − 1, and a negative index
		// throws.
		return degreeNames[index % degreeNames.length] + objectNames[index / degreeNames.length];
	}

	/**
	 * Immutable holder of three texts and two row indices; the package-private constructor limits
	 * creation to this package.
	 */
	public static final class Skill {
		private final String name, description, effect;
		private final int expTableIndex, stepTableIndex;
		/**
		 * Stores the arguments unchanged; the indices are not range-checked here, so an
		 * out-of-range one fails only when a lookup uses it.
		 */
		Skill(String name, String description, String effect, int expTableIndex, int stepTableIndex) {
			this.name = name; this.description = description; this.effect = effect;
			this.expTableIndex = expTableIndex; this.stepTableIndex = stepTableIndex;
		}
		public String getName() { return name; }
		public String getDescription() { return description; }
		public String getEffect() { return effect; }
		public int getExpTableIndex() { return expTableIndex; }
		public int getStepTableIndex() { return stepTableIndex; }
	}
}
