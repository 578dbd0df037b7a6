/*
 * Lists the games the NewGamePresenter reports as new, in a RecyclerView built in code and added
 * to recyclerLayout. As with the main screen, the presenter is fetched through getSystemService,
 * which builds a Mortar scope named "NewGameActivity" on first lookup, and onDestroy destroys it.
 * onCreate clears new_game_pending, which stops GameBoosterMainActivity from redirecting here
 * again. The add-game button returns to GameBoosterMainActivity.
 */
package ixravel.gamebooster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import ixravel.gamebooster.R;
import ixravel.gamebooster.activity.iview.InterfaceNewGameView;
import ixravel.gamebooster.adapter.NewGameAdapter;
import ixravel.gamebooster.entity.AlphaApp;
import ixravel.gamebooster.presenter.NewGamePresenter;
import ixravel.gamebooster.util.DividerItemDecoration;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

public class NewGameActivity extends BaseBoosterActivity implements View.OnClickListener, InterfaceNewGameView
{

	public static String getScopeName() {
		return "NewGameActivity";
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_game);

		final NewGamePresenter newGamePresenter = (NewGamePresenter) getSystemService(NewGamePresenter.class.getName());

		LinearLayout addNewGameBtn = (LinearLayout) findViewById(R.id.add_new_game_btn_layout);
		LinearLayout recyclerLayout = (LinearLayout) findViewById(R.id.recycler_layout);
		LinearLayout newGameLayout = (LinearLayout) findViewById(R.id.new_game_layout);

		addNewGameBtn.setOnClickListener(this);

		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(
				new DividerItemDecoration(getContext(), R.drawable.recyclerview_divider));

		final List<AlphaApp> newGamesList = newGamePresenter.getNewGames();

		// For three or fewer games both containers get fixed heights converted from dp; at density
		// 2.0, 185 dp gives 370 px and 295 dp gives 590 px. Longer lists keep the heights from the
		// layout file.
		if (newGamesList.size() <= 3) {
			int recyclerHeight = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185, getResources()
							.getDisplayMetrics());
			int newGameHeight = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 295, getResources()
							.getDisplayMetrics());

			ViewGroup.LayoutParams recyclerParams = recyclerLayout.getLayoutParams();
			ViewGroup.LayoutParams layoutParams = newGameLayout.getLayoutParams();
			// The params objects are changed in place before the first layout pass, so the new
			// heights take effect without setLayoutParams.
			recyclerParams.height = recyclerHeight;
			layoutParams.height = newGameHeight;
		}

		NewGameAdapter newGameAdapter = new NewGameAdapter(newGamesList);
		recyclerLayout.addView(recyclerView);
		recyclerView.setAdapter(newGameAdapter);

		// commit() writes synchronously, so the flag is already false when GameBoosterMainActivity
		// next checks it in onCreate or onResume.
		SharedPreferences defaultPref = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = defaultPref.edit();
		editor.putBoolean("new_game_pending", false);
		editor.commit();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
		if (scope != null) {
			scope.destroy();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override public void onClick(View v) {
		int id = v.getId();

		// Opens the main screen with the reverse animation pair and finishes this one, so back
		// does not return here.
		if (id == R.id.add_new_game_btn_layout) {
			Intent i = new Intent(NewGameActivity.this, GameBoosterMainActivity.class);
			Log.i("GAMEBOOSTER", "Gamebooster new game add game pressed");
			startActivity(i);
			overridePendingTransition(R.anim.myawesomeanimation_enter_back,
					R.anim.myawesomeanimation_exit_back);
			finish();
		}
	}

	@Override public Context getContext() {
		return this;
	}

	/**
	 * Same pattern as GameBoosterMainActivity: the first lookup builds the scope, names it
	 * provides are served from it, and all others fall through to the platform. The isDestroyed
	 * check stops a rebuild after onDestroy.
	 */
	@Override
	public Object getSystemService(String name) {
		//this is magic to inject our presenter
		Log.d("TAG", getScopeName());
		MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());

		if (scope == null && !isDestroyed()) {

			Log.d("NewGameActivity", "init scope and presenter");

			final NewGamePresenter newGamePresenter = new NewGamePresenter(this);
			scope = MortarScope.buildChild(getApplicationContext())
					.withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
					.withService(NewGamePresenter.class.getName(), newGamePresenter)
					.build(getScopeName());
		}

		if (scope != null && scope.hasService(name)) {
			return scope.getService(name);
		}

		return super.getSystemService(name);
	}

}
